/*
 * Lists posts under an optional title. They come either from a category request by numeric id or
 * from a JSON reply passed in the intent. onCreate builds the list and calls loadPosts, and
 * PostListActivity then runs fetchPosts on a worker thread.
 */
package com.zalverel.activity;

import android.os.Bundle;

import com.zalverel.object.Post;
import com.zalverel.tools.WordpressRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of the category EXTRA_ID, or those in EXTRA_CONTENT, a permalink reply, under
 * EXTRA_TITLE.
 */
public class CategoryActivity extends PostListActivity {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra(EXTRA_TITLE))
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setContentView(createList());
        // "category" becomes listType, which onItemClick sends to the tracker when a post is
        // opened.
        loadPosts("category");
    }

    @Override
    protected List<Post> fetchPosts() {
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        // With no EXTRA_CONTENT the posts are requested by category id; a missing EXTRA_ID gives
        // 0, sent as "0".
        if (content == null)
            return WordpressRequests.getPostsByCategory(this, String.valueOf(getIntent().getIntExtra(EXTRA_ID, 0)), null);
        List<Post> list = new ArrayList<Post>();
        try {
            // The reply must be an object whose POSTS field is an array of post objects.
            JSONArray posts = new JSONObject(content).getJSONArray(WordpressRequests.JSON_FIELDS.POSTS);
            for (int i = 0; i < posts.length(); i++)
                list.add(new Post(posts.getJSONObject(i), this));
        } catch (JSONException e) {
            // A single malformed entry drops the whole list; showPosts turns null into an empty
            // list.
            return null;
        }
        return list;
    }
}
