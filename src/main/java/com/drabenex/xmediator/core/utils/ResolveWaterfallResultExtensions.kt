package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult

/**
 * Used when the filling instance gives no impression timeout.
 */
private const val DEFAULT_IMPRESSION_TIMEOUT_MS = 1000L

/**
 * Milliseconds a filled banner must be on screen before its impression is counted.
 */
fun getImpressionTimeout(resolveWaterfallResult: ResolveWaterfallResult.Success): Long =
    resolveWaterfallResult.extras.impressionTimeout ?: DEFAULT_IMPRESSION_TIMEOUT_MS

/**
 * Name of the instance that filled, or "none".
 */
fun ResolveWaterfallResult.Success.getNetworkName(): String =
    waterfallResult.instances.filterIsInstance<InstanceResult.Success>().firstOrNull()?.instance?.name ?: "none"

fun Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>.getNetworkName(): String =
    value.getNetworkName()
