// Stand-in for the MoPub SDK 5.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.mopub.mobileads;

public final class MoPubRewardedAdManager {
    private MoPubRewardedAdManager() {}

    public static final class RequestParameters {
        public final String keywords;

        public RequestParameters(String keywords) {
            this.keywords = keywords;
        }
    }
}
