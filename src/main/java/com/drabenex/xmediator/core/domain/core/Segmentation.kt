package com.drabenex.xmediator.core.domain.core

/**
 * Tags that place the user in segments; sent with the init and waterfall requests.
 */
data class Segmentation(val tags: Set<String> = emptySet())
