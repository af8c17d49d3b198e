package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * The slot a bidder bids on.
 */
open class BidderConfiguration(val bidSlot: BidSlot)
