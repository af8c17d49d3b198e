/*
 * Builds Google load parameters from a string map and returns InvalidConfiguration when the ad
 * unit id is absent. The JvmName makes Java callers see these functions as members of
 * GoogleParamsKt.
 */
@file:JvmName("GoogleParamsKt")

package com.drabenex.xmediator.mediation.google_ads

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

fun GoogleParams.Companion.createLoadParams(
    params: Map<String, String>
): Either<AdapterLoadError.InvalidConfiguration, GoogleParams.Load> {
    val adUnitId = params[ADUNIT_ID_KEY]
    // Only "true", in any case, gives true; "yes", "1" or a missing key gives false.
    val isTest = params[TEST_KEY]?.toBoolean() ?: false

    return if (adUnitId != null) {
        GoogleParams.Load(adUnitId, isTest).success()
    } else {
        AdapterLoadError.InvalidConfiguration.error()
    }
}

private const val ADUNIT_ID_KEY = "adunit_id"
private const val TEST_KEY = "test"
