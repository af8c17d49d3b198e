package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/**
 * One bid sent with the waterfall request. For client bids the params only carry the key under
 * which the network params were parked locally; server bids carry their params as given.
 */
data class Prebid(
    val partnerId: String,
    val ecpm: Float?,
    val params: Map<String, String>,
    val type: BidType?,
)
