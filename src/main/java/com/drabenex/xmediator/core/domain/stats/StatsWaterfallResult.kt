/*
 * Carries one waterfall outcome: ad unit, network and eCPM.
 */
package com.drabenex.xmediator.core.domain.stats

data class StatsWaterfallResult(
    val adUnit: String,
    val network: String,
    val ecpm: Float
)
