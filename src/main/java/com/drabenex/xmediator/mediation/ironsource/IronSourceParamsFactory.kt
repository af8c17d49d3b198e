/*
 * Turns a string-keyed configuration map into ironSource init or load parameters. When a required
 * key is missing, it returns InvalidConfiguration rather than throwing. Both functions read the
 * same app_key entry, so one map can serve both steps.
 */
@file:JvmName("IronSourceParamsKt")

package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

fun IronSourceParams.Companion.createInitParams(
    params: Map<String, String>
): Either<AdapterLoadError.InvalidConfiguration, IronSourceParams.Init> {
    val appKey = params[APP_KEY_KEY]

    return if (appKey != null) {
        IronSourceParams.Init(appKey).success()
    } else {
        AdapterLoadError.InvalidConfiguration.error()
    }
}

fun IronSourceParams.Companion.createLoadParams(
    params: Map<String, String>
): Either<AdapterLoadError.InvalidConfiguration, IronSourceParams.Load> {
    val instanceId = params[INSTANCE_ID_KEY]
    val appKey = params[APP_KEY_KEY]

    // Both keys are required: a map holding only app_key gives InvalidConfiguration, as does one
    // holding only instance_id.
    return if (instanceId != null && appKey != null) {
        IronSourceParams.Load(instanceId, appKey).success()
    } else {
        AdapterLoadError.InvalidConfiguration.error()
    }
}

private const val APP_KEY_KEY = "app_key"
private const val INSTANCE_ID_KEY = "instance_id"
