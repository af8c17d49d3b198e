package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/**
 * A network's bid: the params needed later to show it (kept on the device), its eCPM if known and
 * its bid type.
 */
data class BidNetwork(
    val params: Map<String, Any>,
    val ecpm: Float?,
    val type: BidType?,
)
