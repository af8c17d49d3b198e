package com.drabenex.ads.core.capping.domain

/**
 * Display counts of one trigger set, one window per capping period.
 */
data class AdDisplayMetrics(val triggers: Set<String>, val metrics: List<AdDisplayMetric>) {

    /**
     * The count of the window with that period, 0 when there is none.
     */
    fun getByResetPeriod(periodInSeconds: Long): Int =
        metrics.firstOrNull { (it.resetPolicy as? ResetByPeriodPolicy)?.periodInSeconds == periodInSeconds }?.amount ?: 0
}

data class AdDisplayMetric(val amount: Int, val resetPolicy: ResetPolicy)

/**
 * When a display window starts over.
 */
interface ResetPolicy

/**
 * A window of periodInSeconds from startTime (milliseconds, like now).
 */
data class ResetByPeriodPolicy(val periodInSeconds: Long, val startTime: Long) : ResetPolicy {
    fun expired(now: Long): Boolean = now - startTime >= periodInSeconds * 1000
}
