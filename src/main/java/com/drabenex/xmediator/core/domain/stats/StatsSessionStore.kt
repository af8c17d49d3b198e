/*
 * Gathers waterfall stats for one process in concurrent collections: eCPM queues per ad unit, a
 * queue of request latencies, and a map from each initialized network to its init round trip.
 * Writers append and then trim a queue to its cap. Readers derive averages and eCPM summaries from
 * whatever the collections hold at that moment.
 */
package com.drabenex.xmediator.core.domain.stats

import androidx.annotation.VisibleForTesting
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * This class saves all waterfall stats for the current app execution.
 * **Note:** it keeps only the last 100 ecpms per ad unit, 10 roundtrip latencies, and unlimited initialized networks.
 */
internal class StatsSessionStore {

    private val adUnitEcpmsMap = ConcurrentHashMap<String, ConcurrentLinkedQueue<Float>>()
    private val initializedNetworks = ConcurrentHashMap<String, Long>()
    private val roundTripLatencies = ConcurrentLinkedQueue<Long>()

    fun addWaterfallResult(adunitId: String, ecpm: Float) {
        // Creates the queue for the first result of an ad unit, then appends and drops entries
        // from the head so that only the newest 100 remain.
        adUnitEcpmsMap.getOrPut(adunitId) { ConcurrentLinkedQueue() }.apply {
            add(ecpm)
            keepLastFloat(100)
        }
    }

    fun addRequestRoundTripLatency(latency: Long) {
        roundTripLatencies.offer(latency)
        roundTripLatencies.keepLastLong(10)
    }

    fun addInitializedNetwork(network: String, rtt: Long = 0) {
        initializedNetworks[network] = rtt
    }

    val averageRequestRoundTripLatency
    get() = roundTripLatencies.takeIf {
        it.isNotEmpty()
    }?.average()?.toLong()

    /**
     * Networks added with the default rtt of 0 count toward this average, so an rtt of 100 and an
     * rtt of 0 average to 50.
     */
    val averageInitRoundTripLatency
        get() = initializedNetworks.takeIf {
            it.isNotEmpty()
        }?.values?.average()?.toLong()

    fun getInitializedNetworks(): List<String> = initializedNetworks.keys.toList()

    /**
     * Returns the backing map itself, so callers see later additions.
     */
    val initializedNetworksDetailed: Map<String, Long>
        get() = initializedNetworks

    fun getAdStats(waterfallId: String): Map<String, Any> =
        adUnitEcpmsMap[waterfallId]?.run {
            this.toEcpmStatsMap()
        } ?: emptyMap()

    @VisibleForTesting
    internal fun clear() {
        adUnitEcpmsMap.clear()
        roundTripLatencies.clear()
        initializedNetworks.clear()
    }
}
