package com.drabenex.xmediator.mediation.aps.conversion

import java.math.BigDecimal

private val BANNER_TAG = Regex("^o\\d+x\\d+(.+)$")
private const val INTERSTITIAL_TAG_PREFIX = "ointerstitial"

/**
 * A banner tag is "o" + width + "x" + height + the price point, e.g. "o320x50p3" gives "p3".
 * Anything else gives null.
 */
fun String.bannerTagToSlot(): String? = BANNER_TAG.matchEntire(this)?.groupValues?.get(1)

fun String.bannerSlotToCpm(): BigDecimal? = toCpm()

/**
 * An interstitial tag is "ointerstitial" + the price point, e.g. "ointerstitialp1" gives "p1".
 * Anything else gives null.
 */
fun String.interstitialTagToSlot(): String? =
    takeIf { it.startsWith(INTERSTITIAL_TAG_PREFIX) && it.length > INTERSTITIAL_TAG_PREFIX.length }
        ?.removePrefix(INTERSTITIAL_TAG_PREFIX)

fun String.interstitialSlotToCpm(): BigDecimal? = toCpm()
