// Stand-in for the Google Mobile Ads SDK (not rebuilt here): an ad request, built empty.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Builds an empty request; the SDK's builder also takes keywords and targeting.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
