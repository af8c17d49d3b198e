// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads;

import android.content.Context;

import standin.StandInAdActivity;

/** An interstitial: loads by the fill rule and shows through {@link StandInAdActivity}. */
public abstract class BaseInterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean loaded;

    protected BaseInterstitialAd(Context context) {
        this.context = context;
    }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public boolean isLoaded() { return loaded; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    protected void requestAd() {
        StandInAds.post(() -> {
            if (StandInAds.fills(adUnitId)) {
                responseInfo = StandInAds.response(getClass().getName());
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            } else {
                LoadAdError error = StandInAds.noFill();
                responseInfo = error.getResponseInfo();
                loaded = false;
                if (adListener != null) StandInAds.failed(adListener, error);
            }
        });
    }

    /** Does nothing unless loaded; an ad shows once. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        StandInAdActivity.start(context, new StandInAdActivity.Presentation() {
            @Override
            public void shown() {
                if (adListener != null) adListener.onAdOpened();
            }

            @Override
            public void clicked() {}

            @Override
            public void dismissed() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
