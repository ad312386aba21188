/*
 * Base for the screens that list posts. A subclass calls createList, puts the list on screen, then
 * calls loadPosts. loadPosts runs the subclass's fetchPosts on a worker thread and hands the
 * result to showPosts on the main thread, which fills the list with titles. A tap opens
 * SingleArticleActivity for the post at that position, after an interstitial and a tracking event.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.object.Post;
import com.zalverel.tools.AdsController;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lists posts; tapping one opens it in SingleArticleActivity.
 */
public class PostListActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Set by createList, which must run before loadPosts, because showPosts sets the adapter on
     * it.
     */
    protected ListView listView;
    /**
     * Replaced wholesale by showPosts. Its indexes line up with list rows because the titles are
     * built from it in the same order.
     */
    public List<Post> posts = new ArrayList<Post>();
    protected String listType;

    protected ListView createList() {
        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        return listView;
    }

    /** Runs off the main thread; the screen's own request for its posts. */
    protected List<Post> fetchPosts() {
        // The default null ends in an empty list once showPosts has run.
        return null;
    }

    protected void loadPosts(String listType) {
        // Kept for onItemClick, which passes it to trackPostOpen.
        this.listType = listType;
        new AsyncTask<Void, Void, List<Post>>() {
            @Override
            protected List<Post> doInBackground(Void... params) {
                return fetchPosts();
            }

            @Override
            protected void onPostExecute(List<Post> result) {
                // onPostExecute runs on the main thread, so touching listView here is allowed.
                showPosts(result);
            }
        }.execute();
    }

    protected void showPosts(List<Post> result) {
        // null, meaning a failed fetch, becomes an empty list, so onItemClick never sees null.
        posts = result != null ? result : new ArrayList<Post>();
        List<String> titles = new ArrayList<String>();
        for (Post post : posts)
            titles.add(post.title);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the list row, which matches the index into posts.
        Post post = posts.get(position);
        AdsController.showInterstial(this, true);
        EventsTracker.getTracker().trackPostOpen(post, listType);
        Intent i = new Intent(this, SingleArticleActivity.class);
        i.putExtra(SingleArticleActivity.EXTRA_ID, post.id);
        // For post id 42 this yields the full-article address followed by
        // "?post_id=42&fullcontent=true".
        i.putExtra(SingleArticleActivity.EXTRA_URL,
                Utils.SettingsUtils.getFullArticleUrl() + "?post_id=" + post.id + "&fullcontent=true");
        startActivity(i);
        // The new screen slides in from the right while this one fades.
        overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
    }
}
