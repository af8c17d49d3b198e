// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    /** Older form, called together with {@link #onAdFailedToLoad(LoadAdError)}. */
    public void onAdFailedToLoad(int errorCode) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdOpened() {}

    public void onAdImpression() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}
}
