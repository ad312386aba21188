// Stand-in for the MoPub SDK (not rebuilt here): why an interstitial failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL exists; the SDK's enum has many more codes.
     */
    NO_FILL
}
