/*
 * Builds interstitial bidder adapters by wrapping the bid slot in a plain BidderConfiguration and
 * handing it to the client bidder network, which returns an adapter or a load error.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

internal class InterstitalBidderAdapterFactory : BidderAdapterFactory {
    /**
     * No error is handled here; the network's Either result is passed straight through.
     */
    override suspend fun create(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
    ): Either<AdapterLoadError, BidderAdapter> =
        clientBidderNetwork.createInterstitialBidderAdapter(BidderConfiguration(bidSlot))
}
