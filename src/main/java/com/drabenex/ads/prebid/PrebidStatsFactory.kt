package com.drabenex.ads.prebid

import com.drabenex.ads.prebid.domain.FailedBid
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid

/**
 * Tracking properties of a bid round.
 */
class PrebidStatsFactory {

    /**
     * Bid counts, and per bidder "success" or its failure reason.
     */
    fun buildPrebidProperties(prebidResults: PrebidResults): Map<String, Any> =
        mapOf(
            "prebid_bids" to prebidResults.bids.size,
            "prebid_success" to prebidResults.bids.count { it is SuccessBid },
        ) + prebidResults.bids.associate { bid ->
            "prebid_${bid.prebidderId}" to when (bid) {
                is SuccessBid -> "success"
                is FailedBid -> bid.reason
            }
        }

    /**
     * The price of each successful bid that has one.
     */
    fun buildPrebidCpmProperties(prebidResults: PrebidResults): Map<String, Any> =
        prebidResults.bids.filterIsInstance<SuccessBid>()
            .mapNotNull { bid -> bid.cpm?.let { "prebid_${bid.prebidderId}_cpm" to it } }
            .toMap()
}
