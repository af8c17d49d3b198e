package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.DTBAdResponse
import com.drabenex.xmediator.mediation.aps.conversion.interstitialSlotToCpm
import com.drabenex.xmediator.mediation.aps.conversion.interstitialTagToSlot
import com.drabenex.xmediator.mediation.aps.conversion.toCpm
import java.math.BigDecimal

/**
 * This uses the same order as the banner lookup, with one extra fallback for a single fixed tag.
 * The result is null when the list is missing, empty or unmatched.
 */
private fun DTBAdResponse.getCpmItt(): BigDecimal? {
    val amznSlot = defaultDisplayAdsRequestCustomParams["amznslots"] as List<*>?
    val firstAmzPrice = amznSlot?.firstOrNull()?.toString()
    return firstAmzPrice?.toCpm()
        ?: firstAmzPrice?.interstitialTagToSlot()?.interstitialSlotToCpm()
        ?: firstAmzPrice?.debugSlotToCpm()
}

/**
 * This matches one exact tag only, and every other string gives null.
 */
private fun String.debugSlotToCpm(): BigDecimal? = when (this) {
    "ointerstitialp1" -> BigDecimal(0.01)
    else -> null
}
