/*
 * Groups an initial delay, a multiplier and a maximum delay for load retries.
 */
package com.drabenex.xmediator.core.domain.banner

data class RetryLoad(
    val initialDelay: Int,
    val multiplier: Float,
    val maxDelay: Int,
)
