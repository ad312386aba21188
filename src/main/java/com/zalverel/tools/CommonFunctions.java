/*
 * Static helpers used across the app: typed reads from a SharedPreferences, the subscription
 * switch and logout, a connectivity check, page and post content fetched through
 * WordpressRequests, and the category filter held in the category_filter string resource. The
 * subscription helpers read and clear the settings preferences from Utils.SettingsUtils and also
 * clear the credentials cached on the BaseApplication instance, so the stored and in-memory copies
 * stay in step.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Category;
import com.zalverel.object.Page;
import com.zalverel.object.Post;

import java.util.Arrays;

public class CommonFunctions {

    /**
     * Returns defaultValue only when the key is absent; a value stored under the key with another
     * type makes SharedPreferences throw ClassCastException.
     */
    public static boolean getBooleanPreference(SharedPreferences settings, String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public static String getStringPreference(SharedPreferences settings, String key, String defaultValue) {
        return settings.getString(key, defaultValue);
    }

    /**
     * Subscriptions are on when the site's settings say so; requests then carry the stored
     * credentials and the menu offers logout.
     */
    public static boolean getSubscriptionsEnable() {
        return getBooleanPreference(Utils.SettingsUtils.getSettingsPreference(BaseApplication.getInstance()),
                "subscriptions_enabled", false);
    }

    /**
     * Clears both places the credentials live: the stored keys, which MySharedPreferences reads
     * when it is constructed, and the copies on BaseApplication. After this call both read as
     * null.
     */
    public static void subscriptionLogout() {
        // commit writes synchronously, so the keys are gone from storage before the in-memory
        // fields are cleared.
        Utils.SettingsUtils.getSettingsPreference(BaseApplication.getInstance()).edit()
                .remove(MySharedPreferences.USERNAME).remove(MySharedPreferences.PASSWORD).commit();
        BaseApplication.getInstance().subscriptionUsername = null;
        BaseApplication.getInstance().subscriptionPassword = null;
    }

    /**
     * With no active network, for example with all radios off, getActiveNetworkInfo gives null and
     * the result is false.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The page's mobile rendering, from its ml_link, or from url when no page is given; null
     * when it can't be had.
     */
    public static String getPageContent(Context context, Page page, String url) {
        return WordpressRequests.getUrlContent(context, page != null ? page.getMl_link() : url);
    }

    public static String getPostContent(Context context, Post post) {
        return WordpressRequests.getPostContent(context, post);
    }

    /**
     * An empty category_filter resource means no filter, and every category passes.
     */
    public static boolean isCategoryFilterSet(Context context) {
        return context.getString(R.string.category_filter).length() > 0;
    }

    /**
     * True when no filter is set, or the category's slug is in the comma-separated filter.
     */
    public static boolean isCategoryInFilter(Context context, Category category) {
        // The filter is split on bare commas with no trimming. With "news,guides", slug "guides"
        // passes and "seeds" does not; with "news, guides", the second entry is " guides" and
        // matches no slug.
        return !isCategoryFilterSet(context)
                || Arrays.asList(context.getString(R.string.category_filter).split(",")).contains(category.getSlug());
    }
}
