/*
 * Maps a waterfall instance as Gson reads it to the domain WaterfallAdapterConfiguration, filling
 * in the fields the server may leave out.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.google.gson.annotations.SerializedName

/**
 * One waterfall instance as the server sends it. load_timeout and impression_timeout are in
 * milliseconds; an omitted load_timeout becomes 10000.
 */
internal data class WaterfallAdapterConfigurationDTO(
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("confidence") val confidence: Int,
    @SerializedName("reason") val reason: String?,
    @SerializedName("params") val params: Map<String, String>?,
    @SerializedName("load_timeout") val loadTimeout: Long?,
    @SerializedName("impression_timeout") val impressionTimeout: Long?,
) {
    /**
     * A null params becomes an empty map. A null loadTimeout takes DEFAULT_LOAD_TIMEOUT, while any
     * value that was sent, even 0, is kept. impressionTimeout passes through unchanged, null
     * included.
     */
    fun toConfiguration() = WaterfallAdapterConfiguration(
        name = name,
        classname = classname,
        ecpm = ecpm,
        confidence = confidence,
        reason = reason,
        params = params.orEmpty(),
        timeout = loadTimeout ?: DEFAULT_LOAD_TIMEOUT,
        impressionTimeout = impressionTimeout,
    )
}

// 10 seconds
private const val DEFAULT_LOAD_TIMEOUT = 10L * 1000L
