/*
 * Records one bidder's outcome: its configuration, either an InstanceError or a Prebid, and the
 * attempt's latency.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.errors.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid

internal data class ClientBidResult(
    val configuration: ClientBidConfiguration,
    val value: Either<InstanceError, Prebid>,
    val latency: Duration,
)
