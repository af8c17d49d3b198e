/*
 * Declares the bidder adapters a client-bidding network builds, one suspending method per format,
 * each answering an AdapterLoadError or a BidderAdapter.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/**
 * A network that bids on the device, before the waterfall request.
 */
interface ClientBidderNetwork {
    /**
     * Banners take a BannerBidderConfiguration, so the bidder also gets the size to bid for.
     */
    suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter>

    suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>

    suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>
}
