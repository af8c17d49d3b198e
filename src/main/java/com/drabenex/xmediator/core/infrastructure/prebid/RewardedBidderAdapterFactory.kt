/*
 * Builds rewarded bidder adapters by wrapping the bid slot in a BidderConfiguration and asking the
 * client bidder network for its video adapter, which comes back as an adapter or a load error.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

internal class RewardedBidderAdapterFactory : BidderAdapterFactory {
    /**
     * Rewarded placements use the network's video adapter, and the Either result passes through
     * unchanged.
     */
    override suspend fun create(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
    ): Either<AdapterLoadError, BidderAdapter> =
        clientBidderNetwork.createVideoBidderAdapter(BidderConfiguration(bidSlot))
}
