// Stand-in for the Google Mobile Ads SDK (not rebuilt here): loadAd completes later on the main
// looper and tells the listener; show() logs the unit id and shows a plain placeholder toast.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always succeeds one main-looper turn later and ignores the request; the SDK loads over the
     * network and can fail.
     */
    protected void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public void loadAd(AdRequest request) {
        load();
    }

    public void show() {
        Log.i("Ads", "interstitial shown: " + adUnitId);
        Toast.makeText(context, "Ad " + adUnitId, Toast.LENGTH_SHORT).show();
    }
}
