/*
 * Shows a single post. Its id comes from the intent, the post is fetched on a worker thread, and
 * the result is rendered in the inherited MLWebView. Until the post arrives it stays null and the
 * menu is empty; once it arrives, invalidateOptionsMenu rebuilds the menu with share and a
 * favorite check item whose state is read from ZalverelDB. Image taps reported by the web view
 * arrive through launchImages and saveImage.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.object.Post;
import com.zalverel.sqlite.ZalverelDB;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ImageClickListener;
import com.zalverel.tools.Utils;
import com.zalverel.tools.WordpressRequests;

/**
 * A post (EXTRA_ID) in an MLWebView, with share and favorite on/off. A tap on an image opens it
 * in the browser; a long press downloads it.
 */
public class SingleArticleActivity extends WebContentActivity implements ImageClickListener {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_URL = "url";
    /**
     * Menu ids that onOptionsItemSelected matches. Any other id goes to the superclass.
     */
    static final int MENU_SHARE = 1;
    static final int MENU_FAVORITE = 2;

    /**
     * Null until the fetch completes, and still null if it failed. onCreateOptionsMenu checks it
     * so the menu actions never run without a post.
     */
    public Post post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The web view reports image taps and long presses back to this activity.
        webView.setImageTouchListener(this);
        new AsyncTask<Void, Void, Post>() {
            @Override
            protected Post doInBackground(Void... params) {
                // A missing EXTRA_ID fetches id 0.
                return WordpressRequests.getPost(SingleArticleActivity.this, getIntent().getIntExtra(EXTRA_ID, 0));
            }

            @Override
            protected void onPostExecute(Post result) {
                post = result;
                // On failure only the error view is shown, and the menu keeps no items.
                if (post == null) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                setTitle(post.title);
                // The bar keeps the title that setupActionBar gave it: set the post's and style it.
                getActionBar().setTitle(post.title);
                // Runs again after the title change; BaseApplication already ran it for this
                // activity on resume.
                Utils.ActionBarUtils.setupActionBar(SingleArticleActivity.this);
                webView.reloadArticle(SingleArticleActivity.this, post, errorView);
                // Rebuilds the menu now that post is set, so share and favorite appear.
                invalidateOptionsMenu();
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (post != null) {
            menu.add(0, MENU_SHARE, 0, R.string.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // The check mark reflects whether the post's id is in the favorites table when the
            // menu is built.
            menu.add(0, MENU_FAVORITE, 0, R.string.action_favorite).setCheckable(true)
                    .setChecked(ZalverelDB.getInstance(this).isFavorite(post.id));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            Utils.ShareUtils.sharePost(this, post);
            EventsTracker.getTracker().trackShare("share", post.url);
        } else if (item.getItemId() == MENU_FAVORITE) {
            ZalverelDB db = ZalverelDB.getInstance(this);
            // Toggles the favorite: removes it if stored, otherwise stores the post's JSON, and
            // tracks "off" or "on".
            if (db.isFavorite(post.id)) {
                db.removeFavorite(post.id);
                EventsTracker.getTracker().trackFavorite("off", post.url);
            } else {
                db.addFavorite(post);
                EventsTracker.getTracker().trackFavorite("on", post.url);
            }
            // Reads the database again after the write so the check mark shows the stored state.
            item.setChecked(db.isFavorite(post.id));
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void launchImages(String imageUrl) {
        // Opens the tapped image full-screen in the in-app browser.
        Intent i = new Intent(this, BrowserActivity.class);
        i.putExtra(BrowserActivity.EXTRA_URL, imageUrl);
        startActivity(i);
    }

    @Override
    public void saveImage(String imageUrl) {
        Utils.ZalverelDownloadManager.getDownloadManager().downloadImage(imageUrl);
    }
}
