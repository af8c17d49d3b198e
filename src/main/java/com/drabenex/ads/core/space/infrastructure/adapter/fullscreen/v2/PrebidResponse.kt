/*
 * Holds one bid: a name, its eCPM and targeting key-values.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2

data class PrebidResponse(
    val name: String,
    val ecpm: Float,
    val targeting: Map<String, Any>,
)
