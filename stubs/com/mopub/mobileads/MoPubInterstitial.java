// Stand-in for the MoPub SDK (not rebuilt here): load() completes later on the main looper and
// tells the listener set by then; show() logs the unit id and shows a plain placeholder toast.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loading always succeeds, so onInterstitialFailed, onInterstitialClicked and
     * onInterstitialDismissed are never called; the SDK loads over the network and reports
     * failures.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (destroyed)
                    return;
                ready = true;
                if (listener != null)
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        Log.i("Ads", "MoPub interstitial shown: " + adUnitId);
        Toast.makeText(activity, "Ad " + adUnitId, Toast.LENGTH_SHORT).show();
        ready = false;
        if (listener != null)
            listener.onInterstitialShown(this);
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
