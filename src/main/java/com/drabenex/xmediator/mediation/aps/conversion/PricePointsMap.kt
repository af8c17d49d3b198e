package com.drabenex.xmediator.mediation.aps.conversion

import java.math.BigDecimal

/**
 * A leading v_ is stripped before the lookup, and an unmatched key gives null.
 */
fun String.toCpm(): BigDecimal? {
    return PricePointsMap
        .getPriceFor(removePrefix("v_"))
        ?.let { BigDecimal(it.toString()) }
}
