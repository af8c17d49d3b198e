package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * Identifies a server-side bidder by its id and name.
 */
internal data class ServerBidConfiguration(
    val bidderId: String,
    val bidderName: String,
)
