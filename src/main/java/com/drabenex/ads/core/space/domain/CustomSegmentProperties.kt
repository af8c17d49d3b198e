package com.drabenex.ads.core.space.domain

/**
 * The user's segment values, sent as custom targeting with ad requests.
 */
data class CustomSegmentProperties(val properties: Map<String, String> = emptyMap())
