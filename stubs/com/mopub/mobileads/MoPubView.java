// Stand-in for the MoPub SDK 5.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/** A banner view: on fill it shows a plain 320x50 WebView creative. */
public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener bannerAdListener;
    private boolean testing;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public BannerAdListener getBannerAdListener() { return bannerAdListener; }

    public void setBannerAdListener(BannerAdListener bannerAdListener) { this.bannerAdListener = bannerAdListener; }

    /**
     * The flag is stored but never read in this stub, so it changes nothing about fill or the
     * creative.
     */
    public void setTesting(boolean testing) { this.testing = testing; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.contains("nofill")) {
                if (bannerAdListener != null) bannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
                return;
            }
            WebView creative = new WebView(getContext());
        creative.setWebViewClient(new WebViewClient());
            creative.loadData("<html><body>Test ad " + adUnitId + "</body></html>", "text/html", "utf-8");
            creative.setOnClickListener(v -> {
                if (bannerAdListener != null) bannerAdListener.onBannerClicked(this);
            });
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(creative, new LayoutParams((int) (320 * density), (int) (50 * density)));
            if (bannerAdListener != null) bannerAdListener.onBannerLoaded(this);
        });
    }

    /**
     * Both refresh calls are empty because this stub never refreshes a banner, unlike MoPub, whose
     * banners refresh on a timer until paused.
     */
    public void pauseAutoRefresh() {}

    public void resumeAutoRefresh() {}

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
