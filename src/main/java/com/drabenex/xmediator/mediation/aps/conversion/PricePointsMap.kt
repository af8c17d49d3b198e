package com.drabenex.xmediator.mediation.aps.conversion

import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap

/**
 * The CPM of each APS price point, as the partner's params give it. Empty until APS starts.
 */
object PricePointsMap {
    private val prices = ConcurrentHashMap<String, String>()

    fun update(pricePoints: Map<String, String>) {
        prices.putAll(pricePoints)
    }

    fun getPriceFor(key: String): String? = prices[key]
}

/**
 * A leading v_ is stripped before the lookup, and an unmatched key gives null.
 */
fun String.toCpm(): BigDecimal? {
    return PricePointsMap
        .getPriceFor(removePrefix("v_"))
        ?.let { BigDecimal(it) }
}
