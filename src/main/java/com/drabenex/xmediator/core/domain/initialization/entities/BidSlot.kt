package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * One slot a client bidder bids for: its ad type, the id the bidder knows it by, and the kind of
 * bid when the server gives one.
 */
data class BidSlot(
    val adType: AdType,
    val bidID: String,
    val bidType: BidType?
)
