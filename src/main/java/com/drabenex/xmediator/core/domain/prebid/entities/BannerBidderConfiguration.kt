package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * A banner slot with the size to bid for.
 */
class BannerBidderConfiguration(bidSlot: BidSlot, val size: BannerSize) : BidderConfiguration(bidSlot)
