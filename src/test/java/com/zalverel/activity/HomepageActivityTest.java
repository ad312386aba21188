/*
 * Tests the homepage screens opened on a chosen drawer tab: a static home page loaded into a web
 * view, a category tab that lists its posts and opens one, analytics logging for the all-posts
 * tab, and FavoritesActivity listing stored favourites and closing its drawer when its own item is
 * tapped.
 */
package com.zalverel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.widget.ListView;

import com.zalverel.AppTestCase;
import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.sqlite.ZalverelDB;
import com.zalverel.tools.WordpressRequests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class HomepageActivityTest extends AppTestCase {

    /**
     * The menu is loaded first so the screen builds its drawer from it; EXTRA_TAB_SELECTED picks
     * the tab, for example 1 for "News".
     */
    HomepageActivity open(Class<? extends HomepageActivity> screen, int tab) {
        loadMenu();
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(HomepageActivity.EXTRA_TAB_SELECTED, tab))
                .setup().get();
    }

    @Test
    public void staticHomeShowsTheSiteHomePage() {
        // home_page_type 1 turns the first drawer item into "Home" and adds the article list as
        // the second item, under the configured title.
        setting("home_page_type", 1);
        setting("show_article_list_menu_item", true);
        setting("article_list_menu_item_title", "Latest");
        HomepageActivity home = open(HomepageActivity.class, 0);
        assertEquals("Home", home.leftMenu.mListItems.get(0).get("title"));
        assertEquals("Latest", home.leftMenu.mListItems.get(1).get("title"));
        // The static home view loads the site root itself rather than rendering fetched content.
        assertEquals(site.getRootUrl(), shadowOf(home.homeView).getLastLoadedUrl());
    }

    @Test
    public void categoryTabListsItsPostsAndOpensOne() throws Exception {
        HomepageActivity home = open(HomepageActivity.class, 1);
        assertEquals("News", home.getTitle().toString());
        waitFor(() -> !home.posts.isEmpty());
        assertEquals("[Minecraft PE 1.21 released]", titles(home.posts));

        // Position 0 is the tab's first post, id 101.
        home.listView.performItemClick(null, 0, 0);
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(101, article.getIntExtra(SingleArticleActivity.EXTRA_ID, 0));
        // Analytics hits are logged under this tag with their parameters; ec holds the event
        // category.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").toString().contains("ec=article"));
    }

    @Test
    public void allPostsTabIsTracked() throws Exception {
        HomepageActivity home = open(HomepageActivity.class, 0);
        waitFor(() -> !home.posts.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").toString().contains("ea=all articles"));
    }

    @Test
    public void favoritesListsFavoritePostsAndItsItemClosesTheDrawer() throws Exception {
        // The favourite is stored in the database before the screen opens, using post 102 fetched
        // from the stub.
        ZalverelDB.getInstance(app).addFavorite(WordpressRequests.getPost(app, 102));
        HomepageActivity favorites = open(FavoritesActivity.class, 0);
        waitFor(() -> !favorites.posts.isEmpty());
        assertEquals("[Diamond finding guide]", titles(favorites.posts));

        // Opening without animation makes the drawer count as open after a single idle.
        favorites.leftMenu.mDrawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(favorites.leftMenu.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        ((ListView) favorites.findViewById(R.id.left_drawer_child)).performItemClick(null, 6, 6);
        assertEquals("Favorites", favorites.leftMenu.mListItems.get(6).get("title"));
        assertNull(shadowOf(favorites).getNextStartedActivity());
        // Sixty 16 ms frames give about 0.96 s of looper time. Each frame calls computeScroll by
        // hand to advance the drawer's close animation.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            favorites.leftMenu.mDrawerLayout.computeScroll();
        }
        assertFalse(favorites.leftMenu.mDrawerLayout.isDrawerOpen(GravityCompat.START));
    }
}
