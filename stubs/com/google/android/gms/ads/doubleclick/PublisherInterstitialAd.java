// Stand-in for the Google Ad Manager SDK (not rebuilt here): behaves as the AdMob stand-in.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    /**
     * The request is ignored and the load cannot fail, unlike the SDK's.
     */
    public void loadAd(PublisherAdRequest request) {
        load();
    }
}
