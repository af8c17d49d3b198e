// Stand-in for the Amazon APS (DTB) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a slot id containing "nofill" gets no bid; a bid names the price point written
// after the last ":" of the slot id (else "p1") in "amznslots"; an app key containing "fail" fails to initialize.
package com.amazon.device.ads;

import android.app.Activity;

import standin.StandInAdActivity;

/** Renders a won bid: fetchAd(bidInfo) loads it, show() presents it through {@link StandInAdActivity}. */
public final class DTBAdInterstitial implements StandInAdActivity.Presentation {
    private final Activity activity;
    private final DTBAdInterstitialListener listener;
    private boolean loaded;

    public DTBAdInterstitial(Activity activity, DTBAdInterstitialListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        SDKUtilities.post(() -> {
            loaded = bidInfo != null && bidInfo.startsWith("bid:");
            if (loaded) listener.onAdLoaded(null);
            else listener.onAdFailed(null);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        StandInAdActivity.start(activity, this);
    }

    @Override
    public void shown() {
        listener.onAdOpen(null);
        listener.onImpressionFired(null);
    }

    @Override
    public void clicked() { listener.onAdClicked(null); }

    @Override
    public void dismissed() { listener.onAdClosed(null); }
}
