/*
 * Builds an APS banner bid request from a banner bidder configuration and reads the bid's price
 * back out. getBids passes requestApsBid the slot's bid type and a size made of the configured
 * width, height and slot ID. It also passes getCpmBanner, which turns the response into a CPM.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidNetwork
import com.drabenex.xmediator.mediation.aps.conversion.bannerSlotToCpm
import com.drabenex.xmediator.mediation.aps.conversion.bannerTagToSlot
import com.drabenex.xmediator.mediation.aps.conversion.toCpm
import java.math.BigDecimal

/**
 * Only the first value under amznslots is priced. A missing key or empty list gives null.
 */
private fun DTBAdResponse.getCpmBanner(): BigDecimal? {
    val amznSlot = defaultDisplayAdsRequestCustomParams["amznslots"]
    val firstAmzPrice = amznSlot?.firstOrNull()
    // A direct price-point lookup wins. Only when that gives null is the tag converted to a slot
    // and the slot priced.
    return firstAmzPrice?.toCpm()
        ?: firstAmzPrice?.bannerTagToSlot()?.bannerSlotToCpm()
}

/**
 * Bids on the slot's banner size.
 */
internal class ApsBidderBannerAdapter(
    private val configuration: BannerBidderConfiguration
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidNetwork> =
        requestApsBid(
            DTBAdSize(configuration.size.width, configuration.size.height, configuration.bidSlot.bidID),
            configuration.bidSlot.bidType
        ) { it.getCpmBanner() }
}
