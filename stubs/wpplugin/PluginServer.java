// Stand-in for a WordPress site with the app's mobile plugin (the real site can't be had here):
// an HTTP server on 127.0.0.1 that serves the small site in site.json, computing each answer
// from the request. Started in-process by the tests and by the start command.
package wpplugin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PluginServer {
    static final String PLUGIN = "/wp-content/plugins/zalverel-mobile-app-plugin";
    static final int PAGE_SIZE = 3;

    private final HttpServer server;
    private final String root;
    private final JSONObject site;

    public PluginServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        site = new JSONObject(new String(read("site.json"), StandardCharsets.UTF_8).replace("{root}", root));
        server.createContext("/", this::handle);
        server.start();
    }

    public String getRootUrl() {
        return root;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = PluginServer.class.getResourceAsStream(name);
        if (in == null)
            return null;
        try (in) {
            return in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String member = member(exchange, params);
            if (member != null)
                exchange.getResponseHeaders().add("Set-Cookie", "wp_member=" + member + "; Path=/");
            Object reply = route(path, params, member != null);
            if (reply instanceof JSONObject)
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            else if (reply instanceof String)
                send(exchange, 200, path.endsWith("version.php") ? "text/plain" : "text/html; charset=utf-8",
                        ((String) reply).getBytes(StandardCharsets.UTF_8));
            else if (reply instanceof byte[])
                send(exchange, 200, contentType(path), (byte[]) reply);
            else
                send(exchange, 404, null, null);
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        exchange.close();
    }

    /**
     * Any upload that is not .png or .pdf is typed application/zip here, whatever its extension,
     * where a web server in front of WordPress types files by extension.
     */
    private static String contentType(String path) {
        if (path.endsWith(".png"))
            return "image/png";
        if (path.endsWith(".pdf"))
            return "application/pdf";
        return "application/zip";
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && form.length() > 0)
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return params;
    }

    /** The subscriber that the request's credentials or its wp_member cookie name, else null. */
    private String member(HttpExchange exchange, Map<String, String> params) throws JSONException {
        String name = params.get("username");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        boolean byCookie = name == null && cookie != null && cookie.contains("wp_member=");
        if (byCookie)
            name = cookie.replaceAll(".*wp_member=([^;]*).*", "$1");
        JSONArray subscribers = site.getJSONArray("subscribers");
        for (int i = 0; i < subscribers.length(); i++) {
            JSONObject s = subscribers.getJSONObject(i);
            if (s.getString("username").equals(name) && (byCookie || s.getString("password").equals(params.get("password"))))
                return name;
        }
        return null;
    }

    private Object route(String path, Map<String, String> params, boolean member) throws JSONException, IOException {
        if (path.equals(PLUGIN + "/posts.php"))
            return posts(params, member);
        if (path.equals(PLUGIN + "/get_categories.php"))
            return new JSONObject().put("categories", children(0)).put("pages", pages()).put("urls", site.getJSONArray("urls"));
        if (path.equals(PLUGIN + "/config.php"))
            return site.getJSONObject("settings");
        if (path.equals(PLUGIN + "/version.php"))
            return "1.0";
        if (path.equals(PLUGIN + "/comments.php"))
            return new JSONObject().put("comments", comments(params.get("post_id")));
        // The comment is appended to the in-memory list at once, with no checks, and the answer is
        // a plain 200 page; WordPress validates the fields, may hold the comment for moderation
        // and answers by redirecting to the post.
        if (path.equals("/wp-comments-post.php")) {
            comments(params.get("comment_post_ID")).put(new JSONObject().put("author", params.get("author"))
                    .put("email", params.get("email")).put("content", params.get("comment")));
            return "Comment received";
        }
        if (path.equals(PLUGIN + "/post/post.php"))
            return html(find("posts", "ID", params.get("post_id")));
        if (path.equals(PLUGIN + "/get_page.php"))
            return html(find("pages", "ID", params.get("page_ID")));
        if (path.startsWith("/wp-content/uploads/"))
            return read("uploads/" + path.substring("/wp-content/uploads/".length()).replace("/", ""));
        if (path.equals("/"))
            return html(new JSONObject().put("title", "Minecraft PE Cheats").put("content", links(all(null, member))));
        JSONObject category = permalinkCategory(path);
        if (category != null)
            return html(new JSONObject().put("title", category.getString("name"))
                    .put("content", links(all(category.getString("slug"), member))));
        String slug = path.replace("/", "");
        JSONObject found = find("posts", "slug", slug);
        // An unmatched path yields null and so a 404 with an empty body, where WordPress answers
        // with its theme's not-found page.
        return html(found != null ? found : find("pages", "slug", slug));
    }

    private JSONObject posts(Map<String, String> params, boolean member) throws JSONException {
        JSONArray posts = new JSONArray();
        JSONObject reply = new JSONObject().put("posts", posts);
        if (params.containsKey("category_id")) {
            int id = Integer.parseInt(params.get("category_id"));
            posts.put(new JSONObject().put("categories", children(id)).put("pages", new JSONArray()).put("urls", new JSONArray()));
        } else if (params.containsKey("permalink")) {
            String path = params.get("permalink").replace(root, "");
            JSONObject category = permalinkCategory(path);
            JSONObject post = find("posts", "slug", path.replace("/", ""));
            JSONObject page = find("pages", "slug", path.replace("/", ""));
            if (category != null) {
                reply.put("request_parameters", new JSONObject().put("term_name", category.getString("name")));
                return reply.put("posts", all(category.getString("slug"), member));
            } else if (post != null && (member || !post.optBoolean("members")))
                posts.put(post(post, "post"));
            else if (page != null)
                posts.put(post(page, "page"));
            else
                return new JSONObject().put("error", "No content at " + path);
        } else if (params.containsKey("post_id")) {
            JSONObject post = find("posts", "ID", params.get("post_id"));
            if (post != null && (member || !post.optBoolean("members")))
                posts.put(post(post, "post"));
        } else {
            JSONArray matching = params.containsKey("search") ? search(params.get("search"), member)
                    : all(params.get("category"), member);
            String filter = "," + params.getOrDefault("categories", "") + ",";
            int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
            for (int i = 0, skipped = 0; i < matching.length() && posts.length() < PAGE_SIZE; i++) {
                JSONArray categories = find("posts", "ID", String.valueOf(matching.getJSONObject(i).getInt("ID"))).getJSONArray("categories");
                boolean passes = filter.equals(",,");
                for (int c = 0; c < categories.length(); c++)
                    passes |= filter.contains("," + categories.getString(c) + ",");
                if (passes && skipped++ >= offset)
                    posts.put(matching.get(i));
            }
        }
        return reply;
    }

    private JSONObject post(JSONObject source, String type) throws JSONException {
        JSONObject post = new JSONObject().put("ID", source.getInt("ID")).put("title", source.getString("title"))
                .put("url", root + "/" + source.getString("slug") + "/").put("type", type);
        JSONArray images = new JSONArray();
        JSONArray urls = source.optJSONArray("images");
        for (int i = 0; urls != null && i < urls.length(); i++)
            images.put(new JSONObject().put("big_thumb_url", urls.getString(i)));
        return post.put("images", images);
    }

    /** The posts in a category (by slug or id, with its child categories), or all with null. */
    private JSONArray all(String category, boolean member) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray posts = site.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (member || !post.optBoolean("members"))
                for (int c = 0; c < post.getJSONArray("categories").length(); c++)
                    if (category == null || inCategory(post.getJSONArray("categories").getString(c), category)) {
                        result.put(post(post, "post"));
                        break;
                    }
        }
        return result;
    }

    private boolean inCategory(String slug, String category) throws JSONException {
        JSONObject c = find("categories", "slug", slug);
        while (c != null) {
            if (c.getString("slug").equals(category) || String.valueOf(c.getInt("term_id")).equals(category))
                return true;
            c = find("categories", "term_id", String.valueOf(c.getInt("parent")));
        }
        return false;
    }

    private JSONArray search(String text, boolean member) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray posts = site.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            String words = (post.getString("title") + " " + post.getString("content")).toLowerCase();
            if ((member || !post.optBoolean("members")) && words.contains(text.toLowerCase()))
                result.put(post(post, "post"));
        }
        return result;
    }

    private JSONArray children(int parent) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray categories = site.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++)
            if (categories.getJSONObject(i).getInt("parent") == parent)
                result.put(categories.getJSONObject(i));
        return result;
    }

    private JSONArray pages() throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray pages = site.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            result.put(new JSONObject().put("ID", page.getInt("ID")).put("title", page.getString("title"))
                    .put("ml_link", root + PLUGIN + "/get_page.php?page_ID=" + page.getInt("ID")));
        }
        return result;
    }

    private JSONArray comments(String postId) throws JSONException {
        JSONObject comments = site.getJSONObject("comments");
        if (!comments.has(postId))
            comments.put(postId, new JSONArray());
        return comments.getJSONArray(postId);
    }

    private JSONObject permalinkCategory(String path) throws JSONException {
        return path.startsWith("/category/") ? find("categories", "slug", path.substring(10).replace("/", "")) : null;
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = site.getJSONArray(list);
        for (int i = 0; value != null && i < items.length(); i++)
            if (String.valueOf(items.getJSONObject(i).get(key)).equals(value))
                return items.getJSONObject(i);
        return null;
    }

    private static String html(JSONObject item) throws JSONException {
        return item == null ? null : "<html><head><title>" + item.getString("title") + "</title></head><body><h1>"
                + item.getString("title") + "</h1>" + item.getString("content") + "</body></html>";
    }

    private static String links(JSONArray posts) throws JSONException {
        StringBuilder list = new StringBuilder("<ul>");
        for (int i = 0; i < posts.length(); i++)
            list.append("<li><a href=\"").append(posts.getJSONObject(i).getString("url")).append("\">")
                    .append(posts.getJSONObject(i).getString("title")).append("</a></li>");
        return list.append("</ul>").toString();
    }
}
