package com.drabenex.ads.core.capping.domain

interface AdDisplayMetricsRepository {
    fun findAll(): List<AdDisplayMetrics>

    /**
     * Stores the given records, replacing those with the same triggers.
     */
    fun update(metrics: List<AdDisplayMetrics>)
}
