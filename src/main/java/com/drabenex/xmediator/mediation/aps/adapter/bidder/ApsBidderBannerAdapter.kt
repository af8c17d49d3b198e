package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.mediation.aps.conversion.bannerSlotToCpm
import com.drabenex.xmediator.mediation.aps.conversion.bannerTagToSlot
import com.drabenex.xmediator.mediation.aps.conversion.toCpm
import java.math.BigDecimal

/**
 * Only the first amznslots entry is priced. A direct price-point lookup is tried first, then the
 * banner tag-to-slot mapping, and null comes back if neither matches.
 */
private fun DTBAdResponse.getCpmBanner(): BigDecimal? {
    val amznSlot = defaultDisplayAdsRequestCustomParams["amznslots"] as List<*>?
    val firstAmzPrice = amznSlot?.firstOrNull()?.toString()
    return firstAmzPrice?.toCpm()
        ?: firstAmzPrice?.bannerTagToSlot()?.bannerSlotToCpm()
}
