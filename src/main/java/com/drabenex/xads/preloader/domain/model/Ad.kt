package com.drabenex.xads.preloader.domain.model

/**
 * A preloaded ad, with the configuration it was loaded from.
 */
data class Ad(
    val configuration: PreloadConfiguration
)
