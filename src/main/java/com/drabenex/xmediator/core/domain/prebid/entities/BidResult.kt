package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Outcome of one pre-bid auction. prebids holds what goes into the waterfall request: every
 * successful client bid, in order, then every successful server bid; failures are left out.
 */
internal class BidResult(
    val serverBidResults: List<ServerBidResult>,
    val clientBidResults: List<ClientBidResult>,
    private val adTypeLogger: AdTypeLogger
) {
    val prebids: List<Prebid> =
        (clientBidResults.mapNotNull { (it.value as? Either.Success)?.value } +
            serverBidResults.mapNotNull { result ->
                (result.value as? Either.Success)?.value?.let { serverBid ->
                    Prebid(partnerId = result.configuration.bidderId, ecpm = null, params = serverBid.params, type = null)
                }
            }).also { prebids ->
            adTypeLogger.log(Level.DEBUG) {
                "Prebids: ${prebids.joinToString { it.partnerId }} " +
                    "(${clientBidResults.size} client bids, ${serverBidResults.size} server bids)"
            }
        }
}
