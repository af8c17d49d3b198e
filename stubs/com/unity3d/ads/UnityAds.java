// Stand-in for the Unity Ads 3.x SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a placement id containing "nofill" gets no fill; a game id containing "fail" fails to initialize.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInAdActivity;

public final class UnityAds {
    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR }

    private static final CopyOnWriteArrayList<IUnityAdsListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Map<String, PlacementState> STATES = new HashMap<>();
    private static boolean initialized;

    private UnityAds() {}

    /** Initialization completes on the main looper; a game id containing "fail" never initializes. */
    public static void initialize(Context context, String gameId, boolean testMode) {
        post(() -> {
            if (gameId != null && !gameId.contains("fail")) {
                initialized = true;
            } else {
                for (IUnityAdsListener l : LISTENERS) l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Invalid game id");
            }
        });
    }

    public static boolean isInitialized() { return initialized; }

    public static void addListener(IUnityAdsListener listener) { LISTENERS.addIfAbsent(listener); }

    public static void removeListener(IUnityAdsListener listener) { LISTENERS.remove(listener); }

    public static synchronized PlacementState getPlacementState(String placementId) {
        PlacementState state = STATES.get(placementId);
        return state == null ? PlacementState.NOT_AVAILABLE : state;
    }

    public static boolean isReady(String placementId) {
        return getPlacementState(placementId) == PlacementState.READY;
    }

    /**
     * Fill here depends only on the placement id, with no network request, unlike Unity Ads, which
     * fetches content from its ad server.
     */
    public static void load(String placementId) {
        post(() -> {
            if (!initialized) {
                for (IUnityAdsListener l : LISTENERS) l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, placementId);
                return;
            }
            setState(placementId, PlacementState.WAITING);
            if (placementId.contains("nofill")) {
                setState(placementId, PlacementState.NO_FILL);
            } else {
                setState(placementId, PlacementState.READY);
                for (IUnityAdsListener l : LISTENERS) l.onUnityAdsReady(placementId);
            }
        });
    }

    /** Shows a READY placement through {@link StandInAdActivity} (Close finishes it as COMPLETED); otherwise the placement finishes with ERROR. */
    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            post(() -> finish(placementId, FinishState.ERROR));
            return;
        }
        setState(placementId, PlacementState.NOT_AVAILABLE);
        StandInAdActivity.start(activity, new StandInAdActivity.Presentation() {
            @Override
            public void shown() { started(placementId); }

            @Override
            public void clicked() { UnityAds.clicked(placementId); }

            // Every dismissal finishes as COMPLETED in this stub, so SKIPPED is never reported,
            // unlike Unity Ads, which reports SKIPPED when the user skips the video.
            @Override
            public void dismissed() { finish(placementId, FinishState.COMPLETED); }
        });
    }

    static void started(String placementId) {
        for (IUnityAdsListener l : LISTENERS) l.onUnityAdsStart(placementId);
    }

    static void clicked(String placementId) {
        for (IUnityAdsListener l : LISTENERS) {
            if (l instanceof IUnityAdsExtendedListener) ((IUnityAdsExtendedListener) l).onUnityAdsClick(placementId);
        }
    }

    static void finish(String placementId, FinishState state) {
        for (IUnityAdsListener l : LISTENERS) l.onUnityAdsFinish(placementId, state);
    }

    private static void setState(String placementId, PlacementState state) {
        PlacementState old;
        synchronized (UnityAds.class) {
            old = getPlacementState(placementId);
            STATES.put(placementId, state);
        }
        if (old == state) return;
        for (IUnityAdsListener l : LISTENERS) {
            if (l instanceof IUnityAdsExtendedListener) {
                ((IUnityAdsExtendedListener) l).onUnityAdsPlacementStateChanged(placementId, old, state);
            }
        }
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
