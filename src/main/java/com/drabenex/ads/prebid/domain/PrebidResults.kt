package com.drabenex.ads.prebid.domain

data class PrebidResults(val bids: List<Bid>)

sealed interface Bid {
    val prebidderId: String
}

/**
 * A bid with its price and the targeting keys to send with the ad request.
 */
data class SuccessBid(
    override val prebidderId: String,
    val cpm: Number?,
    val bidDictionary: Map<String, Any>,
) : Bid

data class FailedBid(override val prebidderId: String, val reason: String) : Bid

fun emptyPrebidResult() = PrebidResults(emptyList())
