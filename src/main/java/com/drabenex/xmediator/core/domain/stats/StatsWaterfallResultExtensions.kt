/*
 * Converts a waterfall result into its Room entity. It lowercases the network name with Locale.US,
 * so the result does not depend on the device locale.
 */
@file:JvmName("StatsWaterfallResultKt")

package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import java.util.Locale

internal fun StatsWaterfallResult.toWaterfallResultEntity(
    timestamp: Long,
    sessionCounter: Long
) = WaterfallResultEntity(
    adUnit = adUnit,
    network = network.toLowerCase(Locale.US),
    sessionCounter = sessionCounter,
    ecpm = ecpm,
    timestamp = timestamp
)
