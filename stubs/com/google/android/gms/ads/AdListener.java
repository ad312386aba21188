// Stand-in for the Google Mobile Ads SDK (not rebuilt here): an interstitial's listener.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only onAdLoaded exists; the SDK's listener also reports failures, opening and closing.
     */
    public void onAdLoaded() {
    }
}
