package com.drabenex.xmediator.core.utils

/**
 * Feature switches, read when the feature starts. The host app may change them before
 * initializing the SDK.
 */
object XMediatorToggles {
    @JvmStatic var devicePropertiesEnabled: Boolean = true
    @JvmStatic var healthTrackingEnabled: Boolean = true
    @JvmStatic var detectStrictModeViolationsEnabled: Boolean = true
    @JvmStatic var statsLocalEnabled: Boolean = true
    @JvmStatic var bannerExponentialBackoffDisabled: Boolean = false
    @JvmStatic var bannerAppBiddersize: Boolean = false
    @JvmStatic var bannerNativeImpressionEnabled: Boolean = true
    @JvmStatic var googleImpressionCallbackEnabled: Boolean = false
    @JvmStatic var unityInterstitialPostShowEnabled: Boolean = false
    @JvmStatic var unityOpenTimeoutEnabled: Boolean = false
}
