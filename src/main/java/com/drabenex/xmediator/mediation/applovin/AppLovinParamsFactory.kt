/*
 * Turns a string map of network settings into typed AppLovin params, returning
 * InvalidConfiguration when a required key is absent. Init needs sdk_key, and Load needs both
 * sdk_key and zone_id.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.InvalidConfiguration

internal fun AppLovinParams.Companion.createInitParams(
    params: Map<String, String>
): Either<InvalidConfiguration, AppLovinParams.Init> {
    val sdkKey = params["sdk_key"]
    // toBoolean is true only for "true" in any letter case, so "TRUE" gives true, "yes" or "1"
    // gives false, and a missing key falls back to false.
    val test = params["test"]?.toBoolean() ?: false
    val verbose = params["verbose"]?.toBoolean() ?: false

    return if (sdkKey != null) {
        success(AppLovinParams.Init(sdkKey, test, verbose))
    } else {
        error(InvalidConfiguration)
    }
}

internal fun AppLovinParams.Companion.createLoadParams(
    params: Map<String, String>
): Either<InvalidConfiguration, AppLovinParams.Load> {
    val sdkKey = params["sdk_key"]
    val test = params["test"]?.toBoolean() ?: false
    val verbose = params["verbose"]?.toBoolean() ?: false
    val zoneId = params["zone_id"]

    // The error carries no detail, so a missing sdk_key and a missing zone_id produce the same
    // result.
    return if (sdkKey != null && zoneId != null) {
        success(AppLovinParams.Load(sdkKey, test, verbose, zoneId))
    } else {
        error(InvalidConfiguration)
    }
}
