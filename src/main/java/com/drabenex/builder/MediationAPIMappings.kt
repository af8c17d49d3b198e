/*
 * Converts the ads library's prebid types to and from the MediationAPI types used by the builder.
 */
package com.drabenex.builder

import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.domain.FailedBid
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.drabenex.xads.mediation.MediationAPI

/**
 * The banner's prebid keys become the extras of the ads library's bid request.
 */
internal fun MediationAPI.MediationPrebidConfiguration.toPrebidConfiguration(): PrebidConfiguration =
    PrebidConfiguration(prebidKeys)

/**
 * Keeps the order and kind of each bid. cpm becomes a Double and stays null when the bid has no
 * price, and the targeting map passes through unchanged.
 */
internal fun PrebidResults.toMediationAPIMediationPrebidResults(): MediationAPI.MediationPrebidResults =
    MediationAPI.MediationPrebidResults(
        bids.map { bid ->
            when (bid) {
                is SuccessBid -> MediationAPI.MediationBid.SuccessMediationBid(bid.prebidderId, bid.cpm?.toDouble(), bid.bidDictionary)
                is FailedBid -> MediationAPI.MediationBid.FailedMediationBid(bid.prebidderId, bid.reason)
            }
        }
    )
