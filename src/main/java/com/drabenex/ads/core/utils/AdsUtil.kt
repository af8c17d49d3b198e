package com.drabenex.ads.core.utils

object AdsUtil {

    /**
     * A measured duration in milliseconds; a negative one (clock changed) counts as 0.
     */
    fun getMillis(durationMillis: Long): Long = durationMillis.coerceAtLeast(0)
}
