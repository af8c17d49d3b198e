// Stand-in for the Google Mobile Ads SDK 19.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** A banner view: on fill it shows a plain WebView creative of the ad size. */
public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public ResponseInfo getResponseInfo() { return responseInfo; }

    public abstract AdSize getAdSize();

    protected void requestAd() {
        StandInAds.post(() -> {
            if (destroyed) return;
            if (!StandInAds.fills(adUnitId)) {
                LoadAdError error = StandInAds.noFill();
                responseInfo = error.getResponseInfo();
                if (adListener != null) StandInAds.failed(adListener, error);
                return;
            }
            responseInfo = StandInAds.response(getClass().getName());
            showCreative();
            if (adListener != null) adListener.onAdLoaded();
            if (adListener != null) adListener.onAdImpression();
        });
    }

    private void showCreative() {
        WebView creative = new WebView(getContext());
        creative.setWebViewClient(new WebViewClient());
        creative.loadData("<html><body>Test ad " + adUnitId + "</body></html>", "text/html", "utf-8");
        creative.setOnClickListener(v -> {
            if (adListener != null) adListener.onAdOpened();
            if (adListener != null) adListener.onAdLeftApplication();
        });
        float density = getResources().getDisplayMetrics().density;
        AdSize size = getAdSize() != null ? getAdSize() : AdSize.BANNER;
        removeAllViews();
        addView(creative, new LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
    }

    /**
     * pause and resume do nothing in this stub, unlike the Google Mobile Ads SDK, where they pause
     * and resume the ad view's extra processing, such as its WebView and ad refresh.
     */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
