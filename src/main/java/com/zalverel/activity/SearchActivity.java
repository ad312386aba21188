/*
 * Lists the posts that match the search text in the intent, using it as the screen title, tracking
 * it once, and fetching the matches through PostListActivity.loadPosts.
 */
package com.zalverel.activity;

import android.os.Bundle;

import com.zalverel.object.Post;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.WordpressRequests;

import java.util.List;

/**
 * The posts that match EXTRA_SEARCH.
 */
public class SearchActivity extends PostListActivity {
    public static final String EXTRA_SEARCH = "search";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String search = getIntent().getStringExtra(EXTRA_SEARCH);
        setTitle(search);
        setContentView(createList());
        // Tracked once in onCreate, before the request has even started.
        EventsTracker.getTracker().trackSearch(search);
        loadPosts("search");
    }

    @Override
    protected List<Post> fetchPosts() {
        // Runs on the worker thread and reads the search text from the intent again.
        return WordpressRequests.getPostsBySearch(this, getIntent().getStringExtra(EXTRA_SEARCH));
    }
}
