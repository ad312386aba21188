// Stand-in for the Google Ad Manager SDK (not rebuilt here): an ad request, built empty.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        /**
         * No targeting options exist here, unlike the SDK's builder.
         */
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
