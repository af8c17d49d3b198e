/*
 * One ad to preload, named by its type, server and id.
 */
package com.drabenex.xads.preloader.domain.model

data class PreloadConfiguration(
    val adType: AdType,
    val server: String,
    val id: String
)
