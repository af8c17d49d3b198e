/*
 * Contract for ad stats: it records waterfall results, request latencies and initialized networks,
 * then reads them back as per-ad-unit maps, network lists and average latencies.
 */
package com.drabenex.xmediator.core.domain.stats

interface StatsRepository {

    fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult)

    fun addRequestRoundTripLatency(latency: Long)

    fun addInitializedNetwork(name: String, rtt: Long)

    suspend fun getAdStats (adunitId: String): Map<String, Any>

    fun getNetworks(): List<String>

    fun calculateStats()

    fun getNetworksDetailed(): Map<String, Long>

    fun getRequestNetworkLatency(): Long

    fun getInitNetworkLatency(): Long

}
