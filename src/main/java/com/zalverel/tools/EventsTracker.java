/*
 * Sends analytics events and screen views through one shared Tracker obtained from the application
 * object. The constructor reads the analytics id from string resources and, if it is non-empty,
 * asks BaseApplication for the app tracker. The send methods then do nothing while that tracker is
 * null, so a missing id or a failed lookup quietly disables tracking. The convenience methods map
 * app actions onto trackEvent with fixed category strings.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;

public class EventsTracker {
    private String ga_id = null;
    private Tracker tracker = null;
    private Context context = null;
    private Resources resources =null;
    /**
     * Created eagerly when the class loads, so BaseApplication.getInstance() must already return
     * the application by the first use of EventsTracker.
     */
    private static EventsTracker sharedTracker = new EventsTracker();

    public EventsTracker() {
        this.context = BaseApplication.getInstance().getApplicationContext();
        this.resources = this.context.getResources();
        String ga_id = this.getDefaultZalverelAnalyticsId();
        if ((ga_id != null) && (ga_id.length() > 0)) {
            this.setAnalyticsId(ga_id);
        }
    }

    /**
     * Returns the shared instance; since the field is set at class load, the null check rebuilds
     * it only if the field has been cleared.
     */
    public static EventsTracker getTracker() {
        if (EventsTracker.sharedTracker == null) {
            EventsTracker.sharedTracker = new EventsTracker();
        }

        return EventsTracker.sharedTracker;
    }

    private String getDefaultZalverelAnalyticsId() {
        return this.context.getResources().getString(R.string.google_analytics_id);
    }

    /**
     * Any exception from the cast or the tracker lookup is ignored and leaves tracker unchanged,
     * null on first use, which turns the track methods into no-ops.
     */
    public void setAnalyticsId(String ga_id) {
        try {
            BaseApplication application = (BaseApplication)this.context.getApplicationContext();
            this.tracker = application.getTracker(BaseApplication.TrackerName.APP_TRACKER, ga_id);
        } catch (Exception ex) {}
    }

    public void trackEvent(String category, String action, String label) {
        if (this.tracker != null) {
            this.tracker.send(
                new HitBuilders.EventBuilder()
              .setCategory(category)
              .setAction(action)
              .setLabel(label)
              .build()
            );
            
            Log.d("events_tracker", category + " (" + action + ")");
        }
    }

    /**
     * Records a screen view named after the post URL and an event whose action is the list the
     * post was opened from and whose label is that URL.
     */
    public void trackPostOpen(Post post, String listType) {
        if (this.tracker != null) {
        	this.trackScreenView(post.url);
        	this.trackEvent("article", listType, post.url);
            
            Log.d("events_tracker", "article: " + post.url);
        }
    }

    public void trackDownloadAllPosts() {
        // The label is empty; like every helper here, it relies on trackEvent to skip sending when
        // there is no tracker.
        this.trackEvent("list_all", "all articles", "");
    }

    public void trackSearch(String searchString) {
        this.trackEvent("search", searchString, "");
    }

    public void trackFavorite(String onOff, String postUrl) {
        this.trackEvent("favorite", onOff, postUrl);
    }

    public void trackShare(String target, String postUrl) {
        this.trackEvent("sharing", target, postUrl);
    }
    
    public void trackScreenView(String screenName) {
        if (this.tracker != null) {
            this.tracker.setScreenName(screenName);
            this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
