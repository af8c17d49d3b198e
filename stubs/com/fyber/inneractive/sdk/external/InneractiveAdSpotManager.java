// Stand-in for the Fyber Marketplace (Inneractive) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a spot id containing "nofill" gets no fill; an app id containing "fail" fails to initialize.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager INSTANCE = new InneractiveAdSpotManager();

    private InneractiveAdSpotManager() {}

    public static InneractiveAdSpotManager get() { return INSTANCE; }

    public InneractiveAdSpot createSpot() { return new InneractiveAdSpot(); }
}
