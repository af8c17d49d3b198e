/*
 * Builds UnityParams from a string map, exposed to Java under the UnityParamsKt class name. Each
 * function reads its keys, and it returns success only when every required key is present and
 * parses; otherwise it returns InvalidConfiguration. Optional test and verbose flags default to
 * false.
 */
@file:JvmName("UnityParamsKt")

package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

fun UnityParams.Companion.createInitParams(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, UnityParams.Init> {
    // A non-numeric value such as "abc" becomes null and fails the same way as a missing key.
    val initTimeout = params["init_timeout"]?.toLongOrNull()
    val initDelayInterval = params["init_delay_interval"]?.toLongOrNull()
    val gameId = params["game_id"]
    // Only "true", ignoring case, gives true; any other value, such as "yes", gives false.
    val test = params["test"]?.toBoolean() ?: false
    val verbose = params["verbose"]?.toBoolean() ?: false

    return when {
        // For example, init_timeout "5000", init_delay_interval "x" and game_id "g" give an error
        // because the interval does not parse.
        initTimeout != null && initDelayInterval != null && gameId != null -> {
            UnityParams.Init(
                initTimeout = initTimeout,
                initDelayInterval = initDelayInterval,
                gameId = gameId,
                test = test,
                verbose = verbose
            ).success()
        }
        else -> {
            AdapterLoadError.InvalidConfiguration.error()
        }
    }
}

fun UnityParams.Companion.createLoadParams(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, UnityParams.Load> {
    val placementId = params["placement_id"]
    val gameId = params["game_id"]
    val test = params["test"]?.toBoolean() ?: false
    val verbose = params["verbose"]?.toBoolean() ?: false

    return when {
        // Only presence is checked here; the string values themselves are not validated.
        placementId != null && gameId != null -> {
            UnityParams.Load(
                placementId = placementId,
                gameId = gameId,
                test = test,
                verbose = verbose
            ).success()
        }
        else -> {
            AdapterLoadError.InvalidConfiguration.error()
        }
    }
}
