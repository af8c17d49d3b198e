/*
 * Models each bidder's prebid outcome as a sealed pair of cases that share bidder name, bid id,
 * latency and extras. A success adds the bid's eCPM and a failure adds its InstanceError.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.errors.InstanceError

sealed class PrebidResult {
    abstract val bidderName: String
    abstract val bidId: String
    abstract val latency: Duration
    /**
     * toPrebiddingResult fills this from getFormatTypeAsMap, which gives a single ad_type entry.
     */
    abstract val extras: Map<String, Any>

    data class SuccessResult(
        override val bidderName: String,
        override val bidId: String,
        override val latency: Duration,
        override val extras: Map<String, Any>,
        val bidEcpm: Float,
    ) : PrebidResult()

    data class FailureResult(
        override val bidderName: String,
        override val bidId: String,
        override val latency: Duration,
        override val extras: Map<String, Any>,
        val error: InstanceError,
    ) : PrebidResult()
}
