package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidNetwork

/**
 * Asks the network for a bid on one slot.
 */
interface BidderAdapter {
    suspend fun getBids(): Either<AdapterLoadError, BidNetwork>
}
