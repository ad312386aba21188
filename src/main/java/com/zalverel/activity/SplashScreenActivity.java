/*
 * Starts the app. A worker thread refreshes the site settings when their cache is older than
 * SETTINGS_CACHE_HOURS, then fills a new CategoryPage with the site's categories, pages and links.
 * Back on the main thread it stores the result in BaseApplication and starts HomepageActivity,
 * which needs categoryPage in its own onCreate.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.CategoryPage;
import com.zalverel.tools.Utils;
import com.zalverel.tools.WordpressRequests;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The launcher: refreshes the site's settings when their cache is stale, loads categories, pages
 * and links, then opens the home screen.
 */
public class SplashScreenActivity extends Activity {
    /**
     * The settings are fetched again only once the cache is older than 24 hours.
     */
    static final float SETTINGS_CACHE_HOURS = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        setContentView(name);
        new AsyncTask<Void, Void, CategoryPage>() {
            @Override
            protected CategoryPage doInBackground(Void... params) {
                // When the cache is still alive, no settings request is made.
                if (!Utils.CacheUtils.isCacheAliveCall(Utils.CacheUtils.SETTINGS_CACHE_ID, SETTINGS_CACHE_HOURS))
                    storeSettings();
                // The new CategoryPage already holds the all-posts category and the system pages;
                // the request adds the site's entries to it.
                return WordpressRequests.getAllCategoriesPages(SplashScreenActivity.this, new CategoryPage());
            }

            @Override
            protected void onPostExecute(CategoryPage categoryPage) {
                // Must be set before HomepageActivity starts, because its onCreate reads
                // categoryPage.
                BaseApplication.getInstance().categoryPage = categoryPage;
                startActivity(new Intent(SplashScreenActivity.this, HomepageActivity.class));
                // Finishing removes the splash screen, so Back from the home screen does not
                // return to it.
                finish();
            }
        }.execute();
    }

    /** Stores config.php's settings under their own keys and types. */
    void storeSettings() {
        try {
            // Fetched and parsed on the worker thread; a parse failure or a null value is caught
            // below, and nothing is stored.
            JSONObject config = new JSONObject(WordpressRequests.getUrlContent(this, Utils.SettingsUtils.getConfigUrl()));
            SharedPreferences.Editor editor = Utils.SettingsUtils.getSettingsPreference(this).edit();
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = config.get(key);
                // Booleans and ints keep their types; every other value is stored as text. For
                // {"a":true,"b":3,"c":2.5} this gives putBoolean("a"), putInt("b", 3) and
                // putString("c", "2.5").
                if (value instanceof Boolean)
                    editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer)
                    editor.putInt(key, (Integer) value);
                else
                    editor.putString(key, value.toString());
            }
            // commit writes synchronously, which is fine here because this runs on the worker
            // thread.
            editor.commit();
            // The timer is reset only after the settings are stored, so a failed load is retried
            // on the next launch.
            Utils.CacheUtils.refreshCacheTimer(Utils.CacheUtils.SETTINGS_CACHE_ID);
        } catch (JSONException | NullPointerException e) {
            Log.e("SETTINGS", "Settings not loaded " + e);
        }
    }
}
