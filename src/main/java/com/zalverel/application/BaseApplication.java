/*
 * Runs once per process. It keeps a static reference to itself for getInstance, initializes the
 * image loader, and registers for every activity's lifecycle. Each resumed activity gets its
 * action bar styled and becomes the target of the shake listener and the download manager, and the
 * shake listener stops on pause. It also holds the CategoryPage that SplashScreenActivity loads
 * and the other screens read, and one cached analytics tracker per TrackerName.
 */
package com.zalverel.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalverel.object.CategoryPage;
import com.zalverel.tools.Utils;

import java.util.HashMap;

/**
 * The application: sets up the image loader, hands out analytics trackers, holds the categories
 * and pages that the splash screen loaded, and points the shake listener, the download manager
 * and the action bar style at the screen in front.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Set in onCreate, so getInstance returns null only before the application has been created.
     */
    private static BaseApplication instance;

    public String subscriptionUsername;
    public String subscriptionPassword;
    /**
     * Written by SplashScreenActivity and read by HomepageActivity, PageActivity and LeftMenu.
     */
    public CategoryPage categoryPage;

    private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initialized before any activity is created, so image loading anywhere in the app finds
        // it ready.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * synchronized so two threads cannot both create a tracker for the same name. ga_id is used
     * only on the first call for each name; later calls get the cached tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId, String ga_id) {
        if (!trackers.containsKey(trackerId))
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(ga_id));
        return trackers.get(trackerId);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every resume, so the action bar is styled again each time an activity comes back
        // to the front.
        Utils.ActionBarUtils.setupActionBar(activity);
        Utils.ShakeSensorListener.startShakeListener();
        // The listener is restarted, then pointed at the activity now in front.
        Utils.ShakeSensorListener.setActivity(activity);
        // Download results go to whichever activity was resumed last.
        Utils.ZalverelDownloadManager.getDownloadManager().setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Stopped on every pause, so the listener only runs while an activity is in front.
        Utils.ShakeSensorListener.stopShakeListner();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
