/*
 * Implements StatsRepository over an in-memory StatsSessionStore and an optional persistent
 * StatsLocalStore. Writes reach the session store at once, while local-store writes and stat
 * calculation are launched on a coroutine scope. getAdStats merges both stores into one map. The
 * local store exists only after initialize is given a Context; until then every local-store step
 * is skipped through null-safe calls.
 */
package com.drabenex.xmediator.core.domain.stats

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.safeCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Stats repository implementation.
 *
 * @param coroutineDispatchers Dispatchers used by the repository.
 */
class StatsRepositoryDefault(
    coroutineDispatchers: CoroutineDispatchers = CoroutineDispatchers()
) : StatsRepository {

    /**
     * Lazily creates one shared instance on the first call, and later calls return that same
     * object.
     */
    companion object {
        private var instance: StatsRepositoryDefault? = null

        fun getInstance(): StatsRepositoryDefault {
            if (instance == null) {
                instance = StatsRepositoryDefault()
            }

            return instance!!
        }
    }

    private var localStore: StatsLocalStore? = null
    /**
     * SupervisorJob keeps one failed launched child from cancelling the scope, so later launches
     * still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main)
    private val sessionStore = StatsSessionStore()

    internal fun initialize(context: Context) {
        localStore = StatsLocalStore.createInstance(context)
    }

    /**
     * The session store updates synchronously, but the persistent write is launched, so a
     * getAdStats call right after may not yet see it in the local-store values.
     */
    override fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) {
        sessionStore.addWaterfallResult(statsWaterfallResult.adUnit, statsWaterfallResult.ecpm)
        scope.launch {
            safeCall {
                localStore?.addWaterfallResult(statsWaterfallResult)
            }
        }
    }

    override fun addRequestRoundTripLatency(latency: Long) {
        sessionStore.addRequestRoundTripLatency(latency)
    }

    override fun addInitializedNetwork(name: String, rtt: Long) {
        sessionStore.addInitializedNetwork(name, rtt)
        // Republishes the full list of initialized networks to device properties after each
        // addition.
        DeviceProperties.addCustomProperty(CustomKey.NETWORK_READY.key() to getNetworks(), InfoLevel.LOW)
    }

    /**
     * Later puts overwrite earlier ones, so local-store values replace session-store values under
     * the same key, and the keys set below replace both.
     */
    override suspend fun getAdStats(adunitId: String): Map<String, Any> {
        val map = mutableMapOf<String, Any>()

        // General stats from the session store
        map.putAll(sessionStore.getAdStats(adunitId))

        // Stats calculated by the local store
        safeCall {
            localStore?.getAdStats(adunitId)?.let { mapAdstats ->
                map.putAll(mapAdstats)
            }
        }

        // Data read directly rather than from the session or local store
        map[CustomKey.ROUND_TRIP_LATENCY.key()] = getRequestNetworkLatency()
        // The key is left out when the lookup yields null, for example before initialize has run.
        getSessionCpms(adunitId)?.let {
            map["session_cpms"] = it
        }
        getPreviousSessionCpms(adunitId)?.let {
            map["previous_session_cpms"] = it
        }

        safeCall {
            localStore?.getElapsedTime(adunitId)?.let { result ->
                map["time_since_last_ad"] = result
            }
        }

        return map
    }

    private suspend fun getSessionCpms(adunitId: String): List<Map<String, Any>>? {
        return safeCall {
            localStore?.getSessionCpm(adunitId)
        }
    }

    private suspend fun getPreviousSessionCpms(adunitId: String): List<Map<String, Any>>? {
        return safeCall {
            localStore?.getPreviousSessionCpm(adunitId)
        }
    }

    override fun getNetworks(): List<String> {
        return sessionStore.getInitializedNetworks()
    }

    override fun getNetworksDetailed(): Map<String, Long> {
        return sessionStore.initializedNetworksDetailed
    }

    override fun getRequestNetworkLatency(): Long {
        // Returns -1 when the session store has no average yet.
        return sessionStore.averageRequestRoundTripLatency ?: -1
    }

    override fun getInitNetworkLatency(): Long {
        return sessionStore.averageInitRoundTripLatency ?: -1
    }

    /**
     * Fire-and-forget: the method returns before the calculation runs.
     */
    override fun calculateStats() {
        scope.launch {
            safeCall {
                localStore?.calculateStats()
            }
        }
    }

    /**
     * Resets only the in-memory session data, and the persistent local store is left untouched.
     */
    @VisibleForTesting
    internal fun clear() {
        sessionStore.clear()
    }
}
