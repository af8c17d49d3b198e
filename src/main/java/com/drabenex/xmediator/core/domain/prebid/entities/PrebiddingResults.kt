/*
 * Wraps the per-bidder prebid outcomes, with successes and failures mixed.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

data class PrebiddingResults(
    val results: List<PrebidResult>,
)
