/*
 * Tests the drawer built by HomepageActivity's leftMenu: which items the settings add or remove,
 * and where a tap on each kind of item leads (web link, page, favourites, social link, contact
 * mail, settings, category tab, logout), plus the search box's handling of empty, online and
 * offline queries. home() reloads the menu and builds a new screen, so settings written before it
 * take effect, and tap() clicks an item by title and returns the intent it started.
 */
package com.zalverel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalverel.AppTestCase;
import com.zalverel.activity.FavoritesActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.android.minecraftpecheats.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeftMenuTest extends AppTestCase {
    HomepageActivity home;

    /**
     * Replaces the home field on every call; tap works on the latest screen.
     */
    HomepageActivity home() {
        loadMenu();
        return home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
    }

    /**
     * Each call builds a new screen, so a setting changed between calls shows in the next list.
     */
    List<String> drawer() {
        List<String> titles = new ArrayList<String>();
        for (Map<String, String> item : home().leftMenu.mListItems)
            titles.add(item.get("title"));
        return titles;
    }

    /** Taps the drawer item with this title and returns the screen it starts. */
    Intent tap(String title) {
        // There is no break, so every item with a matching title is clicked. If no title matches,
        // nothing is clicked and the result is whatever start is still queued, or null.
        for (int i = 0; i < home.leftMenu.mListItems.size(); i++)
            if (home.leftMenu.mListItems.get(i).get("title").equals(title))
                ((ListView) home.findViewById(R.id.left_drawer_child)).performItemClick(null, i, i);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void menuFollowsTheSettings() {
        // With favourites and contact hidden and subscriptions on, Logout appears right after
        // Settings.
        setting("show_favorites", false);
        setting("show_contact_email", false);
        setting("subscriptions_enabled", true);
        assertEquals("[All posts, News, Guides, About, Seeds, Site, Settings, Logout, Facebook, Twitter]", drawer().toString());
        // home_page_type -1 drops "All posts", and catOffset then reads 0.
        setting("home_page_type", -1);
        assertEquals("[News, Guides, About, Seeds, Site, Settings, Logout, Facebook, Twitter]", drawer().toString());
        assertEquals(0, home.leftMenu.catOffset);
    }

    @Test
    public void linkAndPageOpenTheirScreens() throws Exception {
        home();
        Intent link = tap("Site");
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        // The link is stored with a trailing slash, and the web screen loads it unchanged.
        assertEquals(site.getRootUrl() + "/", shadowOf(web.webView).getLastLoadedUrl());

        Intent page = tap("Seeds");
        // Seeds is page index 1, with About at index 0.
        assertEquals(1, page.getIntExtra(PageActivity.EXTRA_INDEX_PAGE, -1));
        // The page is fetched off the main thread.
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work now waits in the paused executor, so a second of main-looper time still
        // loads nothing until runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        PageActivity seeds = Robolectric.buildActivity(PageActivity.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(seeds.webView).getLastLoadDataWithBaseURL());
        background.runAll();
        waitFor(() -> shadowOf(seeds.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(seeds.webView).getLastLoadDataWithBaseURL().data.contains("Our favourite seeds"));
        assertEquals("Seeds", seeds.getTitle().toString());
    }

    @Test
    public void systemItemsAndCategories() {
        // Written before home() so the settings screen built below shows this text.
        setting("copyright_string", "(c) 2026 MCPE");
        home();
        assertEquals(FavoritesActivity.class.getName(), tap("Favorites").getComponent().getClassName());
        // The Facebook item starts nothing and shows the not-available toast instead.
        assertNull(tap("Facebook"));
        assertEquals(app.getString(R.string.msg_not_available), ShadowToast.getTextOfLatestToast());
        // The contact item builds a mailto URI with an empty subject and body.
        assertEquals("mailto:contact@localhost?subject=&body=", tap("Contact us").getDataString());
        Intent settings = tap("Settings");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals("(c) 2026 MCPE", ((TextView) content.getChildAt(0)).getText().toString());
        Intent news = tap("News");
        // A category item returns to the homepage on its tab, 1 for "News".
        assertEquals(1, news.getIntExtra(HomepageActivity.EXTRA_TAB_SELECTED, -1));
    }

    @Test
    public void logoutClearsTheSubscriptionAndReturnsToSplash() {
        setting("subscriptions_enabled", true);
        // The username is both stored and set on the app after the screen is built, so the test
        // can check that logout clears both copies.
        setting(MySharedPreferences.USERNAME, "steve");
        home();
        app.subscriptionUsername = "steve";
        Intent splash = tap("Logout");
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertNull(app.subscriptionUsername);
        assertFalse(Utils.SettingsUtils.getSettingsPreference(app).contains(MySharedPreferences.USERNAME));
    }

    @Test
    public void searchOpensResultsButNotEmptyOrOffline() throws Exception {
        home();
        // An empty query starts nothing.
        home.leftMenu.onQueryTextSubmit("");
        assertNull(shadowOf(home).getNextStartedActivity());
        home.leftMenu.onQueryTextSubmit("redstone");
        Intent search = shadowOf(home).getNextStartedActivity();
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        waitFor(() -> !results.posts.isEmpty());
        assertEquals("[Ten redstone tips]", titles(results.posts));
        // The submitted query is logged as the event action.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").toString().contains("ea=redstone"));

        // A null active network makes hasInternet false, so the search is refused with the
        // error_internet toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.leftMenu.onQueryTextSubmit("redstone");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }
}
