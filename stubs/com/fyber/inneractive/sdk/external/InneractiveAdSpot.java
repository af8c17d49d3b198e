// Stand-in for the Fyber Marketplace (Inneractive) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a spot id containing "nofill" gets no fill; an app id containing "fail" fails to initialize.
package com.fyber.inneractive.sdk.external;

/** One ad request slot: requestAd() fills it by the spot id rule; a shown or destroyed spot is no longer ready. */
public final class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private RequestListener requestListener;
    private InneractiveUnitController unitController;
    private boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {}

    public void addUnitController(InneractiveUnitController controller) {
        unitController = controller;
        if (controller instanceof InneractiveFullscreenUnitController) {
            ((InneractiveFullscreenUnitController) controller).setAdSpot(this);
        }
    }

    public InneractiveUnitController getSelectedUnitController() { return unitController; }

    public void setRequestListener(RequestListener listener) { requestListener = listener; }

    public void requestAd(InneractiveAdRequest request) {
        InneractiveAdManager.post(() -> {
            InneractiveErrorCode error = null;
            if (destroyed) error = InneractiveErrorCode.SPOT_DESTROYED;
            else if (!InneractiveAdManager.wasInitialized()) error = InneractiveErrorCode.SDK_NOT_INITIALIZED;
            else if (request.getSpotId() == null || request.getSpotId().contains("nofill")) error = InneractiveErrorCode.NO_FILL;
            ready = error == null;
            if (requestListener == null) return;
            if (error == null) requestListener.onInneractiveSuccessfulAdRequest(this);
            else requestListener.onInneractiveFailedAdRequest(this, error);
        });
    }

    public boolean isReady() { return ready && !destroyed; }

    void consume() { ready = false; }

    public void destroy() {
        destroyed = true;
        ready = false;
        requestListener = null;
    }
}
