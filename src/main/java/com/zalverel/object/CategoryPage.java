/*
 * Holds what the drawer lists. The constructor adds the all-posts category and the fixed system
 * pages, the Logout page only when subscriptions are on. The site's categories, pages and links
 * are added later by the request in SplashScreenActivity.
 */
package com.zalverel.object;

import com.zalverel.config.Config;
import com.zalverel.tools.CommonFunctions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the drawer shows: categories, pages and links. A new one already holds the all-posts
 * category and the system pages (ids that LeftMenu.launchPage knows); the site's pages are
 * inserted before them.
 */
public class CategoryPage {
    public List<Page> list_pages = new ArrayList<Page>();
    private List<Category> list_categories = new ArrayList<Category>();
    private List<URL> list_urls = new ArrayList<URL>();

    public CategoryPage() {
        try {
            // Category id 0 with the ARTICLES title and the ALL_POSTS slug; HomepageActivity's
            // slug check uses it to choose the unfiltered post request.
            list_categories.add(new Category(new JSONObject().put(Category.CATEGORY_FIELDS.ID, 0)
                    .put(Category.CATEGORY_FIELDS.NAME, Config.ARTICLES)
                    .put(Category.CATEGORY_FIELDS.SLUG, Config.ALL_POSTS)));
            addSystemPage(2130706432, "Favorites");
            addSystemPage(2130706433, "Email");
            addSystemPage(2130706434, "Settings");
            // Without subscriptions there is no Logout page, so the later system pages sit one
            // position earlier in list_pages.
            if (CommonFunctions.getSubscriptionsEnable())
                addSystemPage(2130706435, "Logout");
            addSystemPage(2130706436, "Facebook");
            addSystemPage(2130706437, "Twitter");
        } catch (JSONException e) {
            // Rethrown unchecked so callers of the constructor need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private void addSystemPage(int id, String title) throws JSONException {
        // System pages have only an id and a title, so their ml_link is null.
        list_pages.add(new Page(new JSONObject().put(Page.POST_FIELDS.ID, id).put(Page.POST_FIELDS.TITLE, title)));
    }

    public List<Page> getList_pages() {
        return list_pages;
    }

    public List<Category> getList_categories() {
        return list_categories;
    }

    public List<URL> getList_urls() {
        return list_urls;
    }
}
