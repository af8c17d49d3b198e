/*
 * The ads to preload, held as a set, so equal configurations appear only once.
 */
package com.drabenex.xads.preloader.domain.model

data class PreloadConfigurations(
    val configurations: Set<PreloadConfiguration>
)
