/*
 * Hosts the navigation drawer and fills the content area with the item chosen by
 * EXTRA_TAB_SELECTED. The home item gets an MLWebView of the site root; any other item is matched
 * to a category whose slug drives fetchPosts through PostListActivity.loadPosts. onCreate needs
 * BaseApplication.categoryPage to be set already, which SplashScreenActivity does before starting
 * this screen. A drawer tap goes to LeftMenu.launchPageOrTabs, and the drawer toggle is kept in
 * step through onPostCreate, onConfigurationChanged and onOptionsItemSelected.
 */
package com.zalverel.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.LeftMenu;
import com.zalverel.tools.MLWebView;
import com.zalverel.tools.OnClickLeftMenu;
import com.zalverel.tools.Utils;
import com.zalverel.tools.WordpressRequests;

import java.util.List;
import java.util.Map;

/**
 * The home screen: the drawer, and the drawer item at EXTRA_TAB_SELECTED (a raw list position):
 * the site's home page, or a category's posts.
 */
public class HomepageActivity extends PostListActivity implements OnClickLeftMenu {
    public static final String EXTRA_TAB_SELECTED = "tab_selected";
    public static final String EXTRA_IS_FROM_MENU = "is_from_menu";

    public LeftMenu leftMenu;
    public MLWebView homeView;
    private String categorySlug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // LeftMenu takes this activity in three roles and builds mListItems from the shared
        // categoryPage, which showContent indexes next.
        leftMenu = new LeftMenu(findViewById(R.id.drawer_layout), BaseApplication.getInstance().categoryPage, this, this, this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // Runs after setContentView because it looks up R.id.content in the drawer layout;
        // subclasses override it to show other content.
        showContent((ViewGroup) findViewById(R.id.content));
    }

    /** Shows the drawer item at EXTRA_TAB_SELECTED. */
    protected void showContent(ViewGroup content) {
        // A missing extra selects position 0. A position outside mListItems makes get throw.
        Map<String, String> item = leftMenu.mListItems.get(getIntent().getIntExtra(EXTRA_TAB_SELECTED, 0));
        setTitle(item.get("title"));
        // The home item gets only the web view: no list is created and loadPosts is never called,
        // so fetchPosts does not run.
        if (LeftMenu.MenuItemTypes.MenuHome.toString().equals(item.get("type"))) {
            homeView = new MLWebView(this);
            homeView.setup(this);
            homeView.setAllowOpenBrowserActivity(false);
            // The site root is the first address the view loads, and the view is told to ignore
            // it.
            homeView.setIgnoreFirstUrl(true);
            content.addView(homeView);
            homeView.loadHomepage(this, Utils.SettingsUtils.getRootUrl(), null, true);
            return;
        }
        // Matches the item's "id" string with each category's numeric id. If several match the
        // last one wins; if none does, categorySlug stays null.
        for (Category category : BaseApplication.getInstance().categoryPage.getList_categories())
            if (String.valueOf(category.getId()).equals(item.get("id")))
                categorySlug = category.getSlug();
        content.addView(createList());
        // Only the all-posts category is tracked as a full download.
        if (Config.ALL_POSTS.equals(categorySlug))
            EventsTracker.getTracker().trackDownloadAllPosts();
        loadPosts(categorySlug);
    }

    @Override
    protected List<Post> fetchPosts() {
        // The all-posts slug from CategoryPage's first category calls for the unfiltered request;
        // every other slug filters by category.
        if (Config.ALL_POSTS.equals(categorySlug))
            return WordpressRequests.getAllPosts(this, null);
        return WordpressRequests.getPostsByCategory(this, categorySlug, null);
    }

    /** The favorites screen says true, so its own drawer item just closes the drawer. */
    protected boolean isFavorites() {
        return false;
    }

    @Override
    public void OnItemClick(CategoryPage cat_pages, Activity activity, Context context, DrawerLayout drawerLayout,
                            ActionBar actionBar, LinearLayout layout, int position) {
        // Passes isFavorites() so that FavoritesActivity's override changes how LeftMenu treats a
        // tap on the favorites item.
        leftMenu.launchPageOrTabs(position, isFavorites(), -1, leftMenu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate lets the toggle icon match the drawer state that was restored
        // in onCreate.
        leftMenu.mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        leftMenu.mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer; any other item
        // falls through to the superclass.
        return leftMenu.mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
