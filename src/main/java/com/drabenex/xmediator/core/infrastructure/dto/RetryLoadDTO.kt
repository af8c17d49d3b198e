/*
 * Holds the retry-load settings parsed from JSON and maps them onto the domain RetryLoad.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.banner.RetryLoad
import com.google.gson.annotations.SerializedName

internal data class RetryLoadDTO(
    @SerializedName("initial_delay") val initialDelay: Int,
    @SerializedName("multiplier") val multiplier: Float,
    @SerializedName("max_delay") val maxDelay: Int
){

    /**
     * The values are copied unchanged, with no unit or range conversion here.
     */
    fun toRetryLoad(): RetryLoad = RetryLoad(
        initialDelay = initialDelay,
        multiplier = multiplier,
        maxDelay = maxDelay
    )
}
