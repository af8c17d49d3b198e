/*
 * Requests an APS interstitial bid, either display or video, and extracts its CPM from the
 * response. getBids picks the size type from isVideo. It then hands that size, the slot's bid type
 * and getCpmItt to requestApsBid. getCpmItt tries three price sources in turn on the first
 * amznslots value.
 */
package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.mediation.aps.conversion.interstitialSlotToCpm
import com.drabenex.xmediator.mediation.aps.conversion.interstitialTagToSlot
import com.drabenex.xmediator.mediation.aps.conversion.toCpm
import java.math.BigDecimal

private fun DTBAdResponse.getCpmItt(): BigDecimal? {
    val amznSlot = defaultDisplayAdsRequestCustomParams["amznslots"]
    val firstAmzPrice = amznSlot?.firstOrNull()
    // The sources are tried in order: the price-point map, then the interstitial tag-to-slot
    // conversion, then the fixed debug tag. The first non-null result is used.
    return firstAmzPrice?.toCpm()
        ?: firstAmzPrice?.interstitialTagToSlot()?.interstitialSlotToCpm()
        ?: firstAmzPrice?.debugSlotToCpm()
}

/**
 * Only this exact tag gets a price, 0.01. Any other string yields null.
 */
private fun String.debugSlotToCpm(): BigDecimal? = when (this) {
    "ointerstitialp1" -> BigDecimal("0.01")
    else -> null
}

/**
 * Bids on the slot as a display interstitial, or as a video when isVideo is set.
 */
internal class ApsBidderInterstitialAdapter(
    private val configuration: BidderConfiguration,
    private val isVideo: Boolean = false
) : BidderAdapter {

    override suspend fun getBids(): Either<AdapterLoadError, BidNetwork> {
        val slotId = configuration.bidSlot.bidID
        // The video size needs explicit dimensions, fixed at 320 by 480 below. The display
        // interstitial size takes only the slot ID.
        val size = if (isVideo) {
            DTBAdSize.DTBVideo(VIDEO_WIDTH, VIDEO_HEIGHT, slotId)
        } else {
            DTBAdSize.DTBInterstitialAdSize(slotId)
        }
        return requestApsBid(size, configuration.bidSlot.bidType) { it.getCpmItt() }
    }
}

private const val VIDEO_WIDTH = 320
private const val VIDEO_HEIGHT = 480
