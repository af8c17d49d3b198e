package com.drabenex.xmediator.core.domain.waterfall.entities.bid

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork

/**
 * The bid slots one client-bidding partner has for an ad unit, with its ready network and the
 * time its initialization took, in milliseconds.
 */
internal data class ClientBidSlotWrapper(
    val partner: Partner,
    val bidSlots: List<BidSlot>,
    val bidderNetwork: ClientBidderNetwork,
    val initTime: Long
)
