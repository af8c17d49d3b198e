// Stand-in for the Fyber Marketplace (Inneractive) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a spot id containing "nofill" gets no fill; an app id containing "fail" fails to initialize.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import standin.StandInAdActivity;

/** Shows the spot's ad through {@link StandInAdActivity}, started from the given activity. */
public class InneractiveFullscreenUnitController implements InneractiveUnitController, StandInAdActivity.Presentation {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveAdSpot adSpot;

    public InneractiveFullscreenUnitController() {}

    void setAdSpot(InneractiveAdSpot adSpot) { this.adSpot = adSpot; }

    public InneractiveFullscreenAdEventsListener getEventsListener() { return eventsListener; }

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) { eventsListener = listener; }

    public void show(Activity activity) {
        if (adSpot == null || !adSpot.isReady()) {
            InneractiveAdManager.post(() -> {
                if (eventsListener != null) {
                    eventsListener.onAdEnteredErrorState(adSpot, new AdDisplayError("Ad not ready"));
                }
            });
            return;
        }
        adSpot.consume();
        StandInAdActivity.start(activity, this);
    }

    @Override
    public void shown() {
        if (eventsListener != null) eventsListener.onAdImpression(adSpot);
    }

    @Override
    public void clicked() {
        if (eventsListener != null) eventsListener.onAdClicked(adSpot);
    }

    @Override
    public void dismissed() {
        if (eventsListener != null) eventsListener.onAdDismissed(adSpot);
    }

    @Override
    public void destroy() {
        eventsListener = null;
    }
}
