/*
 * Checks the request layer against the local site: post lists with pages, category filters and
 * search, single posts and their content, the category and page menu, comment posting, permalink
 * lookups, content types, subscriber login and its cookie, and the results when the configured
 * address answers with an HTML page or the server is down.
 */
package com.zalverel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalverel.AppTestCase;
import com.zalverel.object.Author;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.Page;
import com.zalverel.object.Post;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WordpressRequestsTest extends AppTestCase {

    @Test
    public void postListsPageFilterAndSearch() {
        // The category filter leaves out "Off topic"; members-only posts need a subscriber.
        assertEquals("[Ten redstone tips, Diamond finding guide, Minecraft PE 1.21 released]",
                titles(WordpressRequests.getAllPosts(app, null)));
        assertEquals("[Diamond finding guide, Minecraft PE 1.21 released]", titles(WordpressRequests.getAllPosts(app, 1)));
        assertEquals("[Ten redstone tips, Diamond finding guide]", titles(WordpressRequests.getPostsByCategory(app, "guides", null)));
        // The category is given by id here rather than by slug, together with a page number.
        assertEquals("[Diamond finding guide]", titles(WordpressRequests.getPostsByCategory(app, "3", 1)));
        // The search term is upper case while the title is not, so matching must ignore case.
        assertEquals("[Diamond finding guide]", titles(WordpressRequests.getPostsBySearch(app, "DIAMOND")));
        assertEquals("[]", titles(WordpressRequests.getPostsBySearch(app, "netherite")));
        Post post = WordpressRequests.getPost(app, 102);
        assertEquals(site.getRootUrl() + "/diamond-guide/", post.getURL());
        assertEquals(site.getRootUrl() + "/wp-content/uploads/diamond.png", post.getMedias().list_images.get(0).getBig_thumb_url());
        assertTrue(WordpressRequests.getPostContent(app, post).contains("Dig at level -58"));
        // An unknown post id gives null rather than an exception.
        assertNull(WordpressRequests.getPost(app, 999));
    }

    @Test
    public void categoriesPagesAndLinks() {
        CategoryPage menu = WordpressRequests.getAllCategoriesPages(app, new CategoryPage());
        List<String> categories = new ArrayList<String>();
        for (Category category : menu.getList_categories())
            categories.add(category.getSlug());
        assertEquals("[allpost, news, guides]", categories.toString());
        List<String> pages = new ArrayList<String>();
        for (Page page : menu.getList_pages())
            pages.add(page.getTitle());
        // Site pages come first, then the five entries from Favorites to Twitter, the same count
        // of five that the bad-reply test expects to remain.
        assertEquals("[About, Seeds, Favorites, Email, Settings, Facebook, Twitter]", pages.toString());
        // A page link is the page URL prefix followed by the page's ID, which is 10 for About.
        assertEquals(Utils.SettingsUtils.getPageUrl() + "10", menu.getList_pages().get(0).getMl_link());
        assertEquals(site.getRootUrl() + "/", menu.getList_urls().get(0).url);

        // Child categories can be fetched by id or parsed from a raw reply, and both ways must
        // agree that the second child of category 3 is tips.
        CategoryPage children = WordpressRequests.getCategory(app, 3, new CategoryPage());
        assertEquals("tips", children.getList_categories().get(1).getSlug());
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("category_id", "3"));
        // This sends category_id itself, producing the reply text that the string overload of
        // getCategory parses.
        String reply = WordpressRequests.httpRequest(Utils.SettingsUtils.getPostsUrl(), params);
        assertEquals("tips", WordpressRequests.getCategory(app, reply, new CategoryPage()).getList_categories().get(1).getSlug());
        // An untitled page is left out and takes no place: the site's pages still come first.
        String untitled = "{\"posts\":[{\"categories\":[],\"pages\":[{\"ID\":9,\"title\":\"\"},{\"ID\":10,\"title\":\"About\"}]}]}";
        assertEquals("About", WordpressRequests.getCategory(app, untitled, new CategoryPage()).getList_pages().get(0).getTitle());
    }

    @Test
    public void addedCommentShowsInComments() throws Exception {
        Post post = WordpressRequests.getPost(app, 101);
        // A null result from addComment means the comment was accepted.
        assertNull(WordpressRequests.addComment(app, new Comment(post, new Author("Steve", "steve@mcpe.localhost"), "Great update")));
        String comments = WordpressRequests.getCommentsByPost(app, 101);
        // The comments text is the failure message, so a miss shows what came back.
        assertTrue(comments, comments.contains("Finally!") && comments.contains("Great update"));
    }

    @Test
    public void permalinksOfPostPageCategoryAndUnknown() throws Exception {
        WordpressRequests.permalinkResponse post = WordpressRequests.getPostFromUrl(app, site.getRootUrl() + "/redstone-tips/");
        assertEquals("[Ten redstone tips]", titles(post.posts));
        WordpressRequests.permalinkResponse page = WordpressRequests.getPostFromUrl(app, site.getRootUrl() + "/about/");
        // A page permalink is still returned in the posts list, marked by its type.
        assertEquals("page", page.posts.get(0).type);
        WordpressRequests.permalinkResponse category = WordpressRequests.getPostFromUrl(app, site.getRootUrl() + "/category/guides/");
        // For a category, the raw result carries the term name and posts holds the category's
        // posts.
        assertEquals("Guides", category.result.getJSONObject("request_parameters").getString("term_name"));
        assertEquals(2, category.posts.size());
        // A permalink with no content gives null instead of a response.
        assertNull(WordpressRequests.getPostFromUrl(app, site.getRootUrl() + "/no-such-post/"));
    }

    @Test
    public void contentTypes() {
        // startsWith is used because the HTML type may carry a charset parameter.
        assertTrue(WordpressRequests.getContentType(site.getRootUrl() + "/about/").startsWith("text/html"));
        assertEquals("application/pdf", WordpressRequests.getContentType(site.getRootUrl() + "/wp-content/uploads/levels.pdf"));
        assertEquals("application/zip", WordpressRequests.getContentType(site.getRootUrl() + "/wp-content/uploads/world.zip"));
        assertNull(WordpressRequests.getContentType(site.getRootUrl() + "/wp-content/uploads/missing.zip"));
    }

    @Test
    public void subscriptionCredentialsAndTheirCookie() {
        // Subscriptions are on but the password is wrong, so only the three public posts come
        // back.
        Utils.SettingsUtils.getSettingsPreference(app).edit().putBoolean("subscriptions_enabled", true)
                .putString(MySharedPreferences.USERNAME, "steve").putString(MySharedPreferences.PASSWORD, "wrong").commit();
        assertEquals(3, WordpressRequests.getAllPosts(app, null).size());
        // These steps must stay in order, because this successful login leaves the cookie that the
        // last step depends on.
        Utils.SettingsUtils.getSettingsPreference(app).edit().putString(MySharedPreferences.PASSWORD, "creeper").commit();
        assertEquals("Members: secret world seeds", WordpressRequests.getAllPosts(app, null).get(0).title);
        // Without credentials, the cookie that the server set still lets the subscriber in.
        Utils.SettingsUtils.getSettingsPreference(app).edit().putBoolean("subscriptions_enabled", false).commit();
        assertEquals("Members: secret world seeds", WordpressRequests.getPostsBySearch(app, "seeds").get(0).title);
    }

    @Test
    public void badRepliesAndServerDown() {
        // With the configured address on an HTML page, the post list becomes null, a category list
        // becomes empty and the menu keeps five entries, those after the two site pages in the
        // menu test.
        Utils.SettingsUtils.getSettingsPreference(app).edit().putString("appetizer_url", site.getRootUrl() + "/about").commit();
        assertNull(WordpressRequests.getAllPosts(app, null));
        assertEquals(0, WordpressRequests.getPostsByCategory(app, "news", null).size());
        assertEquals(5, WordpressRequests.getAllCategoriesPages(app, new CategoryPage()).getList_pages().size());
        // Once the server stops, a raw request gives an empty string while the content and type
        // lookups give null.
        site.stop();
        assertEquals("", WordpressRequests.httpRequest(Utils.SettingsUtils.getPostsUrl(), null));
        assertNull(WordpressRequests.getUrlContent(app, site.getRootUrl() + "/about/"));
        assertNull(WordpressRequests.getContentType(site.getRootUrl() + "/about/"));
    }
}
