package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * Session timeouts from the init configuration, in milliseconds.
 */
data class InitParams(
    val timeToInitAdapters: Long,
    val timeToWaitAuction: Long
)
