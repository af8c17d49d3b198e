/*
 * Holds AppLovin settings as a sealed pair: Init carries the SDK key and the test and verbose
 * flags, and Load adds a zone id. The empty companion is the receiver for the factory extensions.
 */
package com.drabenex.xmediator.mediation.applovin

sealed class AppLovinParams(
    val sdkKey: String,
    val isTest: Boolean,
    val isVerbose: Boolean,
) {
    class Init(
        sdkKey: String,
        test: Boolean,
        verbose: Boolean
    ) : AppLovinParams(
        sdkKey = sdkKey,
        isTest = test,
        isVerbose = verbose
    )

    class Load(
        sdkKey: String,
        test: Boolean,
        verbose: Boolean,
        val zoneId: String,
    ) : AppLovinParams(
        sdkKey = sdkKey,
        isTest = test,
        isVerbose = verbose
    )

    companion object
}
