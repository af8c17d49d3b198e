/*
 * Stores waterfall results per ad unit through the Room DAO and turns them into eCPM statistics.
 * Each instance numbers its session one past the last stored session count and tags every added
 * result with that session and a millisecond timestamp. After each add, the historic stats for
 * that ad unit are recomputed into an in-memory cache that getAdStats reads without a query.
 * calculateStats prunes old rows and rebuilds the cache for every stored ad unit. Instances come
 * from createInstance, which returns null when local stats are toggled off.
 */
package com.drabenex.xmediator.core.domain.stats

import android.content.Context
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultsDao
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.Calendar
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StatsLocalStore private constructor(
    database: XMediatorDatabase,
    private val coroutineContext: CoroutineContext
) {
    /**
     * Holds 0 until the init coroutine assigns the computed session, so anything that reads it
     * before then uses 0.
     */
    private var currentSession = 0L

    private var waterfallResultsDao = database.waterfallResultDao()

    init {
        // The new session follows the last stored one; -1 when nothing is stored yet
        CoroutineScope(coroutineContext).launch {
            currentSession = (waterfallResultsDao.getLastSessionCount() ?: -1L) + 1L
        }
    }

    /**
     * Keyed by ad unit id; a concurrent map lets IO coroutines write while getAdStats reads from
     * any thread.
     */
    private var cachedMap = ConcurrentHashMap<String, Map<String, Any>>()

    suspend fun calculateStats() {
        withContext(Dispatchers.IO) {
            // Pruning runs first so the rebuilt caches come only from the rows that remain.
            deleteOutdatedResults()
            val adunits = waterfallResultsDao.getAdunits()
            adunits.forEach {
                calculateHistoricMap(it)
            }
        }
    }

    private suspend fun deleteOutdatedResults() {
        val now = Calendar.getInstance()
        waterfallResultsDao.deleteOutdatedResults(
            epochLimit = now.getEpochHoursFromNow(
                SessionParamsRepositoryDefault.statsParams.maxHistoryHours
            )
        )
    }

    suspend fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) {
        withContext(Dispatchers.IO) {
            // The timestamp is the current time in milliseconds, the value getElapsedTime later
            // subtracts from.
            val entity = statsWaterfallResult.toWaterfallResultEntity(Date().time, currentSession)
            waterfallResultsDao.addResult(entity)
            // Only this ad unit's cache entry is refreshed, so getAdStats reflects the new result
            // immediately.
            calculateHistoricMap(statsWaterfallResult.adUnit)
        }
    }

    fun getAdStats(adunitId: String): Map<String, Any> {
        // An unknown ad unit, or one whose stats are not computed yet, yields an empty map rather
        // than null.
        return cachedMap[adunitId] ?: mapOf()
    }

    suspend fun getSessionCpm(adunitId: String, maxRecords: Int = 3): List<Map<String, Any>> {
        return withContext(coroutineContext) {
            val sessionCount = waterfallResultsDao.getLifecycleCount(currentSession, adunitId)
            // With no rows in the current session the results query is skipped and an empty list
            // returned.
            if (sessionCount < 1) return@withContext listOf()
            val results = waterfallResultsDao.getResultsCurrentSessions(
                adunitId,
                currentSession,
                maxRecords
            )
            return@withContext results.getSessionNetworkMap()
        }
    }

    suspend fun getPreviousSessionCpm(
        adunitId: String,
        maxSessions: Int = 3
    ): List<Map<String, Any>> {
        return withContext(coroutineContext) {
            val resultList = waterfallResultsDao.getResultsPreviousSessions(
                adunitId,
                currentSession,
                maxSessions
            )
            val sessionMap = resultList.getPreviousSessionNetworkMap()
            // Trims to maxSessions: with 3 and five mapped sessions the first three are kept; with
            // two mapped, both are returned.
            if (sessionMap.isNotEmpty()) sessionMap.subList(0, minOf(maxSessions, sessionMap.size)) else listOf()
        }
    }

    suspend fun getElapsedTime(adunitId: String): Long? {
        // Runs in the caller's context. Null when nothing is stored; otherwise, with a stored 1000
        // and now 4500, returns 3500 milliseconds.
        val timeLong = waterfallResultsDao.getTimestampLastCall(adunitId)
        return timeLong?.let { Date().time - it }
    }

    private suspend fun calculateHistoricMap(adunitId: String) {
        withContext(Dispatchers.IO) {
            val now = Calendar.getInstance()
            val periodOfTime =
                now.getEpochHoursFromNow(
                    SessionParamsRepositoryDefault.statsParams.historyHours
                )
            // Only eCPMs inside the historyHours window are read, then summarised into keys
            // prefixed with "hist_".
            val results = waterfallResultsDao.getEcpmsById(adunitId, periodOfTime)
                .map { it.toFloat() }
            val ecpmAdunitMap: Map<String, Any> = results.toEcpmStatsMap("hist_")
            cachedMap[adunitId] = ecpmAdunitMap
        }
    }

    companion object {
        fun createInstance(
            context: Context,
            database: XMediatorDatabase = XMediatorDatabase.getInstance(context),
            coroutineContext: CoroutineContext = CoroutineDispatchers().IO
        ): StatsLocalStore? {
            return if (XMediatorToggles.statsLocalEnabled) StatsLocalStore(
                database,
                coroutineContext
            ) else {
                null
            }
        }
    }
}
