package com.drabenex.xmediator.core.domain.prebid.entities

/**
 * Holds a server bid as a flat string-to-string parameter map.
 */
internal data class ServerBid(
    val params: Map<String, String>,
)
