/*
 * Builds banner bidder adapters by wrapping a bid slot and this factory's fixed banner size in a
 * configuration, which the client bidder network turns into an adapter or a load error.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration

/**
 * The size defaults to Phone and applies to every adapter this instance creates.
 */
class BannerBidderAdapterFactory(val size: BannerSize = BannerSize.Phone) : BidderAdapterFactory {
    override suspend fun create(
        clientBidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
    ): Either<AdapterLoadError, BidderAdapter> =
        clientBidderNetwork.createBannerBidderAdapter(BannerBidderConfiguration(bidSlot, size))
}
