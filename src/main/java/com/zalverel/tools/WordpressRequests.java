/*
 * Sends form-encoded HTTP POST requests to the configured WordPress endpoints and turns the JSON
 * replies into Post, Category, Page and URL objects. Most request methods build a list of
 * name/value pairs, pass it with a URL from Utils.SettingsUtils to httpRequest, and parse the
 * returned string with org.json. httpRequest and getUrlContent each build a new DefaultHttpClient
 * backed by a PersistentCookieStore on the application context, so cookies are kept across calls.
 * The category and page methods fill a CategoryPage supplied by the caller through the shared
 * parseCategoryPage. Network and JSON failures are logged rather than thrown, and surface as null,
 * an empty string, an empty or partial list, or an unchanged object, depending on the method.
 */
package com.zalverel.tools;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.PersistentCookieStore;
import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.Page;
import com.zalverel.object.Post;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordpressRequests {

	/**
	 * Top-level keys of the JSON replies. Only POSTS and URLS are read through these constants
	 * here; the other lookups use equal string literals.
	 */
	public static class JSON_FIELDS {
		public static String POSTS = "posts";
		public static String CATEGORIES = "categories";
		public static String PAGES = "pages";
		public static String APP_MENU = "app_menu";
		public static String CHILDREN = "children";
		public static String URLS = "urls";
	}

	/**
	 * Names of the POST form fields. The add-comment fields are sent with exactly this spelling,
	 * for example comment_post_ID.
	 */
	public static class HTTP_PARAMS {
		public static String PLATFORM = "platform";
		public static String CATEGORY = "category";
		public static String CATEGORY_ID = "category_id";
		public static String SEARCH = "search";
		public static String OFFSET = "offset";
		public static String POST_ID = "post_id";
		public static String COMMENT_POST_ID = "comment_post_ID";
		public static String AUTHOR = "author";
		public static String EMAIL = "email";
		public static String COMMENT = "comment";
		
	}

	/**
	 * Returns the Content-Type header of strURL. It returns null if the URL is malformed, the
	 * connection fails or the server sends no such header. getContentType() makes the connection
	 * open and read the response headers, after which an HTTP connection is disconnected.
	 */
	public static String getContentType(String strURL) {

		URL url;
		String content = null;
		new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());

		try {
			url = new URL(strURL);
			URLConnection urlConnection;

			urlConnection = url.openConnection();

			content = urlConnection.getContentType();
			// openConnection can return non-HTTP connections, for example for file: or jar: URLs,
			// and these have no disconnect, hence the type check.
			if (urlConnection instanceof HttpURLConnection)
				((HttpURLConnection) urlConnection).disconnect();
		} catch (Exception e) {
			Log.e("HTTP", "Error in http connection " + e.toString());
		}

		return content;
	}

	/**
	 * Posts nameValuePairs as a UTF-8 form body to strURL and returns the whole response body. Any
	 * failure yields "" rather than null or an exception, so callers that parse the result get a
	 * JSONException on a failed request.
	 */
	public static String httpRequest(String strURL,
			ArrayList<NameValuePair> nameValuePairs) {

		InputStream is = null;
		String result = "";
		PersistentCookieStore myCookieStore = new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());

		// http post
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.setCookieStore(myCookieStore);
			HttpPost httppost = new HttpPost(strURL);

			// Every request made through this method carries the same fixed mobile-browser
			// User-Agent header.
			httppost.setHeader( "User-Agent" , "Mozilla/5.0 (Linux; U; Android 4.3; en-us; SM-N900T Build/JSS15J) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30" );
   
			// When subscriptions are enabled, the stored credentials are appended to the caller's
			// own list, so that list grows by two entries. Passing the same list to a second call
			// would send the credentials twice. A null list gets no credentials.
			if(CommonFunctions.getSubscriptionsEnable()){
				new MySharedPreferences(BaseApplication.getInstance().getApplicationContext());
				String username = BaseApplication.getInstance().subscriptionUsername;
				String password = BaseApplication.getInstance().subscriptionPassword;
				if (nameValuePairs != null){
					nameValuePairs.add(new BasicNameValuePair("username", username));
					nameValuePairs.add(new BasicNameValuePair("password", password));
				}
			}
   
			// Without pairs, the POST goes out with no entity at all.
			if (nameValuePairs != null) {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"utf-8"));
			}
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();
		} catch (Exception e) {
			Log.e("HTTP", "Error in http connection " + e.toString());
		}

		// convert response to string
		try {
			// If the request failed, is is still null and the reader throws here, so the catch
			// below leaves result as "". Lines are rejoined with "\n", so a body "a\r\nb" comes
			// back as "a\nb\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			if (is != null)
				is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("HTTP", "Error converting result " + e.toString());
		}
		return result;
	}
	
	/**
	 * Result of a permalink lookup: the raw JSON reply, its parsed posts, and the id and type
	 * taken from the posts array.
	 */
	public static class permalinkResponse{
		String type;
		int ID;
		JSONObject result;
		List<Post> posts;
	}
	
	/**
	 * Asks the posts endpoint to resolve the permalink url. Returns null when parsing fails or the
	 * reply lacks a posts array. An empty posts array gives an object with an empty list, ID 0 and
	 * a null type.
	 */
	public static permalinkResponse getPostFromUrl(Context context,
			String url) {
		
		permalinkResponse ret =  new permalinkResponse();

		String strURL = Utils.SettingsUtils.getPostsUrl();

		List<Post> list_posts = new ArrayList<Post>();

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM,
				"android"));
		nameValuePairs.add(new BasicNameValuePair("permalink", url));
		nameValuePairs.add(new BasicNameValuePair("allow_lazy", "true"));

		String result = WordpressRequests.httpRequest(strURL, nameValuePairs);
		if (Config.LOG_API_RESPONSES)
			Log.i("RESPONSE: ", result);
		JSONObject json_data = null;
		try {
			json_data = new JSONObject(result);
			JSONArray jArray_posts = json_data.getJSONArray("posts");
			Log.i("PARSING", "Start to parse data for " + (jArray_posts.length()
					+ 1) + " posts");
			for (int i = 0; i < jArray_posts.length(); i++) {
				Post post = new Post(jArray_posts.getJSONObject(i), context);
				post.setTab(Config.ALL_POSTS);
				list_posts.add(post);
				Log.i("PARSING", "Post parsed #" + (i + 1));
				
				// These are overwritten on each pass, so with several posts ID and type describe
				// the last one.
				ret.ID = post.id;
				ret.type = post.type;
			}
			ret.result = json_data;
			ret.posts = list_posts;
		} catch (JSONException e) {
			Log.e("PARSING", "Error parsing data " + e.toString());
			ret = null;
		}

		return ret;
	}
	
	/**
	 * Fetches a page of posts, each tagged with Config.ALL_POSTS. Unlike the category and search
	 * variants, a parse failure returns null instead of a list, so callers must check for null.
	 */
	public static List<Post> getAllPosts(Context context, Integer offset) {
		// Retrieve all the posts
		String strURL = Utils.SettingsUtils.getPostsUrl() + "?zalverel=true";

		List<Post> list_posts = new ArrayList<Post>();

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM,
				"android"));
		nameValuePairs.add(new BasicNameValuePair("app_version", "1.0"));
		nameValuePairs.add(new BasicNameValuePair("allow_lazy", "true"));
		// The category filter string from resources is sent only when CommonFunctions reports that
		// a filter is set.
		if (CommonFunctions.isCategoryFilterSet(context)) {
			String strCategoriesFilter = context.getResources().getString(
					R.string.category_filter);
			nameValuePairs.add(new BasicNameValuePair("categories",
					strCategoriesFilter));
		}
		
		//Add pagination
		if (offset != null){
			// A null offset sends no offset field at all; an offset of 20 sends offset=20.
			nameValuePairs.add(new BasicNameValuePair(
					HTTP_PARAMS.OFFSET, offset.toString()));
		}		

		String result = WordpressRequests.httpRequest(strURL, nameValuePairs);
		if (Config.LOG_API_RESPONSES)
			Log.i("RESPONSE: ", result);
		JSONObject json_data = null;
		try {
			json_data = new JSONObject(result);
			JSONArray jArray_posts = json_data.getJSONArray("posts");
			Log.i("PARSING", "Start to parse data for " + (jArray_posts.length()
					+ 1) + " posts");
			for (int i = 0; i < jArray_posts.length(); i++) {
				Post post = new Post(jArray_posts.getJSONObject(i), context);
				post.setTab(Config.ALL_POSTS);
				list_posts.add(post);
				Log.i("PARSING", "Post parsed #" + (i + 1));
			}
		} catch (JSONException e) {
			Log.e("PARSING", "Error parsing data " + e.toString());
			list_posts = null;
		}

		return list_posts;
	}

	/**
	 * Fetches one category by id and parses the first element of the reply's posts array into
	 * categoryPage as a categories/pages/urls object. The same categoryPage instance is returned.
	 * On an error it comes back unchanged, or partly filled if parseCategoryPage stopped midway.
	 */
	public static CategoryPage getCategory(Context context, int categoryId, CategoryPage categoryPage) {
   
		String strURL = Utils.SettingsUtils.getPostsUrl() + "?zalverel=true";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.CATEGORY_ID, "" +
		categoryId));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM,
		"android"));
		nameValuePairs.add(new BasicNameValuePair("allow_lazy", "true"));
		
		String result = httpRequest( strURL,  nameValuePairs);
      
		try {
			JSONObject jsonObject = new JSONObject(result);
			// get(0) throws JSONException on an empty array; the catch below handles it and leaves
			// categoryPage untouched.
			parseCategoryPage(context, jsonObject.getJSONArray(JSON_FIELDS.POSTS).get(0).toString(), categoryPage);
		} catch (JSONException e) {
			Log.e("PARSING", "Error parsing data ", e);
		}
		
		return categoryPage;
	}

	/**
	 * Same parsing as the id overload, but applied to a reply the caller already holds; no request
	 * is made.
	 */
	public static CategoryPage getCategory(Context context, String content, CategoryPage categoryPage) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			parseCategoryPage(context, jsonObject.getJSONArray(JSON_FIELDS.POSTS).get(0).toString(), categoryPage);
		} catch (JSONException e) {
			Log.e("PARSING", "Error parsing data ", e);
		}

      return categoryPage;
   }

	/**
	 * Posts to the categories endpoint with no form body, and therefore without subscription
	 * credentials. It then fills list_cat_pages in place and returns it.
	 */
	public static CategoryPage getAllCategoriesPages(Context context, CategoryPage list_cat_pages) {
		Log.i("log_tag", "Retrieving categories and pages from Wordpress");


		String strURL = Utils.SettingsUtils.getCategoriesUrl() + "?zalverel=true";

		String result = httpRequest(strURL, null);

		parseCategoryPage(context, result, list_cat_pages);

		return list_cat_pages;
	}

	/**
	 * Adds to the three lists of list_cat_pages rather than replacing them, so calling it twice on
	 * one object duplicates entries. A missing categories or pages key aborts the rest: a missing
	 * pages array keeps the categories already added and skips the urls. A single malformed entry
	 * is logged and skipped without stopping its loop.
	 */
	private static void parseCategoryPage(Context context, String result, CategoryPage list_cat_pages) {
		try {
			JSONObject json_data = new JSONObject(result);

			// Get the categories
			Log.i("PARSING",
					"Start to parse data for categories");
			JSONArray jArray_cats = json_data.getJSONArray("categories");

			Category cat = null;
			for (int i = 0; i < jArray_cats.length(); i++) {
				try {
					cat = new Category(jArray_cats.getJSONObject(i));
				} catch (JSONException e) {
					Log.e("PARSING CATEGORY",
							"Error parsing data for category " + e.toString());
					cat = null;
				}
				// Categories are kept only if they pass the app's category filter, and each kept
				// category is marked for the menu list.
				if (cat != null)
					if (CommonFunctions.isCategoryInFilter(context, cat)) {
						cat.setList_type(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
						list_cat_pages.getList_categories().add(cat);
					}
			}

			// Get the pages
			Log.i("PARSING", "Start to parse data for pages");
			JSONArray jArray_pages = json_data.getJSONArray("pages");

			Page page = null;
			// Site pages go before the system pages, in their order; skipped pages take no place.
			int index = 0;
			for (int i = 0; i < jArray_pages.length(); i++) {
				try {
					page = new Page(jArray_pages.getJSONObject(i));
				} catch (JSONException e) {
					Log.e("PARSING PAGE",
							"Error parsing data for page " + e.toString());
					page = null;
				}
				// Pages whose title is null, empty or the literal "null" are dropped. Example: a
				// list already holding A, B and reply pages P1, untitled, P2 gives P1, P2, A, B.
				if (page != null && page.getTitle() != null && !page.getTitle().equals("") && !page.getTitle().equals("null")) {
					page.setList_type(Page.POST_FIELDS.LIST_TYPE_MENU);
					list_cat_pages.getList_pages().add(index++, page);
				}
			}
         
			// urls is optional. optJSONArray returns null when the key is absent, unlike the
			// required categories and pages arrays.
			JSONArray jArray_urls = json_data.optJSONArray(JSON_FIELDS.URLS);
			if (jArray_urls != null) {
				// Get the urls
				com.zalverel.object.URL url = null;
				for (int i = 0; i < jArray_urls.length(); i++) {
					try {
						url = new com.zalverel.object.URL(jArray_urls.getJSONObject(i));
					} catch (JSONException e) {
						Log.e("PARSING CATEGORY",
								"Error parsing data for url " + e.toString());
						url = null;
					}
					if (url != null) {
						list_cat_pages.getList_urls().add(url);
					}
				}
			}
         
		} catch (JSONException e) {
			Log.e("PARSING", "Error parsing data " + e.toString());
		}
	}

	/**
	 * Fetches posts for a category slug. Each post's tab is set to the slug instead of
	 * Config.ALL_POSTS. A parse error returns the posts parsed so far, possibly an empty list, and
	 * never null.
	 */
	public static List<Post> getPostsByCategory(Context context,
			String cat_slug, Integer offset) {
		Log.i("log_tag",
				"Retrieving posts from Wordpress, cat = " + cat_slug);

		String strURL = Utils.SettingsUtils.getPostsUrl() + "?zalverel=true";

		// Provide the parameters for the request
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.CATEGORY,
				cat_slug));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM,
				"android"));
		nameValuePairs.add(new BasicNameValuePair("allow_lazy", "true"));
		
		if (offset != null){
			nameValuePairs.add(new BasicNameValuePair(
					HTTP_PARAMS.OFFSET, offset.toString()));
		}

		List<Post> list_posts = new ArrayList<Post>();

		String result = httpRequest(strURL, nameValuePairs);

		JSONObject json_data = null;
		try {
			Log.i("PARSING", "Start to parse data for posts");
			json_data = new JSONObject(result);
			JSONArray jArray_posts = json_data.getJSONArray("posts");

			// List of posts to put together
			Post post = null;
			for (int i = 0; i < jArray_posts.length(); i++) {
				post = new Post(jArray_posts.getJSONObject(i), context);
				// we store the category in post, so we don't change a lot of
				// code.
				// we know it's not so fancy.
				post.setTab(cat_slug);
				list_posts.add(post);
			}

		} catch (JSONException e) {
			Log.e("PARSING", "Error parsing data " + e.toString());
		}
		return list_posts;
	}

	/**
	 * Fetches posts for a search term; these posts get no tab. A failed request or parse returns
	 * an empty list, or the posts parsed before the error.
	 */
	public static List<Post> getPostsBySearch(Context context,
			String search) {
		Log.i("log_tag", "Retrieving posts from Wordpress for search = "
				+ search);

		String strURL = Utils.SettingsUtils.getPostsUrl() + "?zalverel=true";

		// Provide the parameters for the request
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.SEARCH,
				search));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.PLATFORM,
				"android"));
		nameValuePairs.add(new BasicNameValuePair("allow_lazy", "true"));

		List<Post> list_posts = new ArrayList<Post>();

		String result = WordpressRequests.httpRequest(strURL, nameValuePairs);

		JSONObject json_data = null;
		try {
			json_data = new JSONObject(result);
			JSONArray jArray_posts = json_data.getJSONArray("posts");

			if (jArray_posts.length() > 0) {

				Log.i("PARSING", "Start to parse data for posts");
				// List of posts to put together
				Post post = null;
				for (int i = 0; i < jArray_posts.length(); i++) {
					post = new Post(jArray_posts.getJSONObject(i), context);
					list_posts.add(post);
				}
			} else {
				Log.i("PARSING", "Nothing returned");
			}
		} catch (JSONException e) {
			Log.e("PARSING", "Error parsing data " + e.toString());
		}

		return list_posts;
	}
	
	/**
	 * Fetches one post by id. Only post_id is sent, without the platform and allow_lazy fields the
	 * other post requests add. Returns null when the reply is empty or unparseable before any post
	 * is built. If parsing fails midway, the last post built is returned.
	 */
	public static Post getPost(Context context,
			int post_id) {
		Log.i("log_tag", "Getting post from Wordpress");

		String strURL = Utils.SettingsUtils.getPostsUrl() + "?zalverel=true";

		// Provide the parameters for the request
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.POST_ID,
				Integer.toString(post_id)));

		Post post = null;

		String result = WordpressRequests.httpRequest(strURL, nameValuePairs);

		JSONObject json_data = null;
		try {
			json_data = new JSONObject(result);
			JSONArray jArray_posts = json_data.getJSONArray("posts");

			if (jArray_posts.length() > 0) {

				Log.i("PARSING", "Start to parse data for posts");
				// Stop at the post with the requested id, otherwise keep the last one
				for (int i = 0; i < jArray_posts.length(); i++) {
					post = new Post(jArray_posts.getJSONObject(i), context);
					if(post.id == post_id){
						break;
					}
				}
			} else {
				Log.i("PARSING", "Nothing returned");
			}
		} catch (JSONException e) {
			Log.e("PARSING", "Error parsing data " + e.toString());
		}

		return post;
	}

	/**
	 * Delegates to getUrlContent, so a failure gives null rather than "".
	 */
	public static String getPostContent(Context context, Post post) {
		// For example, post id 42 gives "?post_id=42&fullcontent=true&zalverel=true" on the
		// full-article URL.
		String url = Utils.SettingsUtils.getFullArticleUrl() + "?post_id=" + post.id
				+ "&fullcontent=true&zalverel=true";

		return getUrlContent(context, url);
	}

	/**
	 * Posts to url with no body, no User-Agent header and no subscription credentials, sharing
	 * only the persistent cookie store with httpRequest. EntityUtils decodes the entity using the
	 * charset the response declares, or the library's default. On any exception the stack trace is
	 * printed and null is returned.
	 */
	public static String getUrlContent(Context context, String url) {
		String result = null;
		try {
			PersistentCookieStore myCookieStore = new PersistentCookieStore(BaseApplication.getInstance().getApplicationContext());
			DefaultHttpClient http_client = new DefaultHttpClient();
			http_client.setCookieStore(myCookieStore);

			HttpPost http_post = new HttpPost(url);

			HttpResponse response = http_client.execute(http_post);

			result = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the raw reply unparsed; a failed request gives "". The reply is logged at error
	 * level on every call.
	 */
	public static String getCommentsByPost(Context context,
			int post_id) {
		Log.i("log_tag", "Retrieving comments from Wordpress");

		// post_id is appended directly to the comments URL and followed by "&zalverel=true". The
		// configured URL must therefore already end with a query parameter that takes the id.
		String strURL = Utils.SettingsUtils.getCommentsUrl() + post_id
				+ "&zalverel=true";

		String result = httpRequest(strURL, null);
		Log.e("INTERNET", result);
		return result;

	}

	/**
	 * Posts the comment's post id, author name, author email and content. The reply is discarded
	 * and null is always returned, so the caller cannot learn whether the comment was accepted.
	 */
	public static List<Post> addComment(Context context, Comment comment) {
		Log.i("log_tag", "Add a comment");

		String strURL = Utils.SettingsUtils.getAddCommentUrl()
				+ "?zalverel=true";

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// comment.getPost() and getAuthor() are dereferenced here. A comment without a post or
		// author therefore throws NullPointerException before any request is sent.
		nameValuePairs.add(new BasicNameValuePair(
				HTTP_PARAMS.COMMENT_POST_ID, Integer.toString(comment
						.getPost().getId())));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.AUTHOR,
				comment.getAuthor().getName()));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.EMAIL,
				comment.getAuthor().getEmail()));
		nameValuePairs.add(new BasicNameValuePair(HTTP_PARAMS.COMMENT,
				comment.getContent()));

		WordpressRequests.httpRequest(strURL, nameValuePairs);

		return null;

	}

}
