/*
 * Converts client bid results into a prebid result list and labels each bid slot's ad type with a
 * short code. Each bidder's Either becomes a SuccessResult or a FailureResult. Both carry the
 * bidder name, the slot's bid id, the latency and an ad_type map.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.errors.InstanceError
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid

/**
 * Keeps the order of clientBidResults. For example, three bids where one succeeds without an eCPM
 * yield two results.
 */
internal fun BidResult.toPrebiddingResult() =
    PrebiddingResults(
        results =
            clientBidResults.mapNotNull { partnerBid ->
                when (val value = partnerBid.value) {
                    is Either.Success -> {
                        // A Prebid whose ecpm is null makes let return null, so mapNotNull drops
                        // that bidder instead of reporting a failure.
                        value.value.ecpm?.let { ecpm ->
                            PrebidResult.SuccessResult(
                                partnerBid.configuration.bidderName,
                                partnerBid.configuration.bidSlot.bidID,
                                partnerBid.latency,
                                partnerBid.configuration.bidSlot.getFormatTypeAsMap(),
                                ecpm
                            )
                        }
                    }

                    is Either.Error -> {
                        // Errors are kept regardless of slot, and the InstanceError is passed
                        // through unchanged.
                        PrebidResult.FailureResult(
                            partnerBid.configuration.bidderName,
                            partnerBid.configuration.bidSlot.bidID,
                            partnerBid.latency,
                            partnerBid.configuration.bidSlot.getFormatTypeAsMap(),
                            value.error,
                        )
                    }
                }
            }
    )

/**
 * Produces a one-entry map under the key ad_type. Any ad type other than the three listed maps to
 * server.
 */
internal fun BidSlot.getFormatTypeAsMap(): Map<String, String> =
    mapOf(
        "ad_type" to
            when (adType) {
                // Interstitial slots are split by bid type: a VAST bid gives int_vid and any other
                // bid type gives int.
                AdType.INTERSTITIAL -> if (bidType == BidType.VAST) "int_vid" else "int"
                AdType.BANNER -> "ban"
                AdType.REWARDED -> "vid"
                else -> "server"
            }
    )
