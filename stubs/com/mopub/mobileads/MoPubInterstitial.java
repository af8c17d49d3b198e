// Stand-in for the MoPub SDK 5.x (ad service): only the members this project calls.
// Callbacks run on the main looper; an ad unit id containing "nofill" gets no fill.
package com.mopub.mobileads;

import standin.StandInAdActivity;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** An interstitial: load() fills by the ad unit rule; show() presents it once through {@link StandInAdActivity}. */
public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private String keywords;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public InterstitialAdListener getInterstitialAdListener() { return interstitialAdListener; }

    public void setInterstitialAdListener(InterstitialAdListener listener) { interstitialAdListener = listener; }

    public String getKeywords() { return keywords; }

    /**
     * The keywords are only stored here; load() never reads them, unlike MoPub, which sends them
     * with its ad request.
     */
    public void setKeywords(String keywords) { this.keywords = keywords; }

    public boolean isReady() { return ready && !destroyed; }

    /**
     * Fill here depends only on the ad unit id, with no network request, unlike MoPub, which
     * fetches a creative from its ad server.
     */
    public void load() {
        post(() -> {
            if (destroyed || interstitialAdListener == null) return;
            if (adUnitId != null && !adUnitId.contains("nofill")) {
                ready = true;
                interstitialAdListener.onInterstitialLoaded(this);
            } else {
                interstitialAdListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /** Returns false, and reports a failure, when nothing is ready to show. */
    public boolean show() {
        if (!isReady()) {
            post(() -> {
                if (interstitialAdListener != null) interstitialAdListener.onInterstitialFailed(this, MoPubErrorCode.INTERNAL_ERROR);
            });
            return false;
        }
        ready = false;
        StandInAdActivity.start(activity, new StandInAdActivity.Presentation() {
            @Override
            public void shown() {
                if (interstitialAdListener != null) interstitialAdListener.onInterstitialShown(MoPubInterstitial.this);
            }

            @Override
            public void clicked() {
                if (interstitialAdListener != null) interstitialAdListener.onInterstitialClicked(MoPubInterstitial.this);
            }

            @Override
            public void dismissed() {
                if (interstitialAdListener != null) interstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        interstitialAdListener = null;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
