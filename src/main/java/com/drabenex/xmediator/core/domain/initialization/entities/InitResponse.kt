package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.banner.RetryLoad

/**
 * The ad server's init configuration; the timeouts are in milliseconds.
 */
data class InitResponse(
    val partners: List<Partner>,
    val initTimeout: Long,
    val auctionTimeout: Long,
    val stats: Stats,
    val retryLoad: RetryLoad?
)
