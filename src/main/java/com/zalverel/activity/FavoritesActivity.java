/*
 * Reuses the home screen's drawer but puts the favorite posts from the local database in the
 * content area, and claims the favorites drawer item as the current screen.
 */
package com.zalverel.activity;

import android.view.ViewGroup;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.object.Post;
import com.zalverel.sqlite.ZalverelDB;

import java.util.List;

/**
 * The drawer, as the current favorites screen, and the favorite posts.
 */
public class FavoritesActivity extends HomepageActivity {

    @Override
    protected void showContent(ViewGroup content) {
        // HomepageActivity.onCreate calls this override, so EXTRA_TAB_SELECTED is never read here.
        setTitle(R.string.page_title_favorites);
        content.addView(createList());
        loadPosts("favorites");
    }

    @Override
    protected List<Post> fetchPosts() {
        // Runs on the worker thread. Since id is the table's INTEGER PRIMARY KEY, the rows come
        // sorted by post id.
        return ZalverelDB.getInstance(this).getFavorites(this);
    }

    @Override
    protected boolean isFavorites() {
        return true;
    }
}
