// Stand-in for the Fyber Marketplace (Inneractive) SDK (ad service): only the members this project calls.
// Callbacks run on the main looper; a spot id containing "nofill" gets no fill; an app id containing "fail" fails to initialize.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL,
    SDK_NOT_INITIALIZED,
    SPOT_DESTROYED
}
