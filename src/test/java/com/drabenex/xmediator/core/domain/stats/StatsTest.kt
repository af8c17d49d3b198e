/*
 * Tests the ad statistics code against a Room database under Robolectric and against an in-memory
 * repository. Some tests seed waterfall result rows through the DAO, build a StatsLocalStore over
 * the same database, and read back history figures, purges and per-session cpm lists. Another test
 * feeds a StatsRepositoryDefault directly and reads its averages. The database and
 * SessionParamsRepositoryDefault are shared across tests, so each test starts from emptied tables
 * and ends with the stats params reset.
 */
package com.drabenex.xmediator.core.domain.stats

import android.os.Looper
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The tests share the database that getInstance returns, which is why the tables are emptied
     * before each test.
     */
    private val database = XMediatorDatabase.getInstance(context)
    private val dao = database.waterfallResultDao()
    /**
     * Milliseconds in an hour, used by row to date rows back from now.
     */
    private val hour = 3_600_000L

    /**
     * Runs on Dispatchers.IO because Room's clearAllTables rejects calls made on the main thread.
     */
    @Before
    fun clearHistory() = runBlocking(Dispatchers.IO) { database.clearAllTables() }

    /**
     * The first test overrides the shared stats params, and this resets them to 24 and 168 for the
     * other tests.
     */
    @After
    fun defaultParams() {
        SessionParamsRepositoryDefault.statsParams = StatsParams(24, 168)
    }

    /** Polls (running main-looper work between tries) until the value passes the check. */
    private fun <T> eventually(read: suspend () -> T, check: (T) -> Boolean): T {
        // Polling stops after five seconds. Because fail throws, the loop ends only by returning a
        // passing value or by failing with the last value read.
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            // Runs queued main-looper work so that posts made by the code under test can land
            // before the next read.
            shadowOf(Looper.getMainLooper()).idle()
            val value = runBlocking { read() }
            if (check(value)) return value
            if (System.currentTimeMillis() > deadline) fail("never reached: $value")
            Thread.sleep(20)
        }
    }

    /**
     * Builds a row for ad unit "unit" dated hoursAgo hours before now. For example, hoursAgo = 30
     * gives a timestamp 108,000,000 ms in the past.
     */
    private fun row(session: Long, ecpm: Float, hoursAgo: Long, network: String = "net") = WaterfallResultEntity(
        adUnit = "unit", network = network, sessionCounter = session, ecpm = ecpm,
        timestamp = System.currentTimeMillis() - hoursAgo * hour
    )

    @Test
    fun historyReadsHistoryHoursAndPurgeKeepsMaxHistoryHours() {
        // History covers 24 hours and the purge keeps 48. The 1f row (100 h old) is purged, and
        // the 3f row (30 h) is kept but falls outside history. Only 5f and 7f count: count 2, mean
        // 6, deviation sqrt(((5-6)² + (7-6)²) / 2) = 1.
        SessionParamsRepositoryDefault.statsParams = StatsParams(historyHours = 24, maxHistoryHours = 48)
        runBlocking {
            dao.addResult(row(0, 1f, hoursAgo = 100))
            dao.addResult(row(0, 3f, hoursAgo = 30))
            dao.addResult(row(0, 5f, hoursAgo = 2))
            dao.addResult(row(0, 7f, hoursAgo = 1))
        }
        val store = StatsLocalStore.createInstance(context, database, Dispatchers.IO)!!
        // The assertions below expect this single call to fill the history figures and also purge
        // rows older than 48 hours.
        runBlocking { store.calculateStats() }

        val stats = store.getAdStats("unit")
        assertEquals(2, stats["hist_impression_count"])
        assertEquals(6f, stats["hist_cpm_average"])
        assertEquals(1.0, stats["hist_cpm_standard_deviation"])
        assertEquals(listOf(3f, 5f, 7f), runBlocking { dao.getEcpmsById("unit", 0) })
    }

    @Test
    fun sessionStoreAveragesKeepTheLastValues() {
        // The main dispatcher is swapped for IO so this test never has to pump the main looper.
        val repository = StatsRepositoryDefault(CoroutineDispatchers(main = Dispatchers.IO))
        // The latency getters give -1 before any latency has been added.
        assertEquals(-1L, repository.getRequestNetworkLatency())
        assertEquals(-1L, repository.getInitNetworkLatency())
        (1..101).forEach { repository.addWaterfallResult(StatsWaterfallResult("unit", "net", it.toFloat())) }
        (1..11).forEach { repository.addRequestRoundTripLatency(it * 10L) }
        repository.addInitializedNetwork("a", 100)
        repository.addInitializedNetwork("b", 0)

        // The expected figures show the windows. impression_count 100 and cpm_average 51.5 = (2 +
        // 101) / 2 mean only the last 100 of the 101 cpm values count. Latency 65, the mean of
        // 20..110, means only the last 10 of the 11 round trips count. Init latency is (100 + 0) /
        // 2 = 50.
        val stats = runBlocking { repository.getAdStats("unit") }
        assertEquals(100, stats["impression_count"])
        assertEquals(101f, stats["cpm_last"])
        assertEquals(51.5f, stats["cpm_average"])
        assertEquals(65L, repository.getRequestNetworkLatency())
        assertEquals(65L, stats["round_trip_latency"])
        assertEquals(50L, repository.getInitNetworkLatency())
        assertEquals(listOf("a", "b"), repository.getNetworks().sorted())
        // An ad unit with no results yields only the session-wide round_trip_latency entry, so
        // removing that key leaves an empty map.
        assertEquals(emptyMap<String, Any>(), runBlocking { repository.getAdStats("other") } - "round_trip_latency")
    }

    @Test
    fun sessionsSplitIntoCurrentAndThePreviousThree() {
        // Sessions 0 to 3 are seeded, and only the three newest (1, 2, 3) are expected back as
        // previous sessions. Each gives its first result, plus its last when it has more than one,
        // as session 1 does with a and b.
        runBlocking {
            dao.addResult(row(0, 1f, hoursAgo = 9, network = "old"))
            dao.addResult(row(1, 2f, hoursAgo = 8, network = "a"))
            dao.addResult(row(1, 3f, hoursAgo = 7, network = "b"))
            dao.addResult(row(2, 4f, hoursAgo = 6, network = "c"))
            dao.addResult(row(3, 5f, hoursAgo = 5, network = "d"))
        }
        val store = StatsLocalStore.createInstance(context, database, Dispatchers.IO)!!
        // Polled until three sessions appear, since the list may still be filling when
        // createInstance returns.
        val previous = eventually({ store.getPreviousSessionCpm("unit") }) { it.size == 3 }
        assertEquals(listOf(
            mapOf("first" to mapOf("network" to "a", "cpm" to 2f), "last" to mapOf("network" to "b", "cpm" to 3f)),
            mapOf("first" to mapOf("network" to "c", "cpm" to 4f)),
            mapOf("first" to mapOf("network" to "d", "cpm" to 5f))
        ), previous)
        // No result belongs to the current session yet, so its cpm list starts empty.
        assertEquals(emptyList<Any>(), runBlocking { store.getSessionCpm("unit") })

        (6..9).forEach {
            runBlocking { store.addWaterfallResult(StatsWaterfallResult("unit", "N$it", it.toFloat())) }
            Thread.sleep(5)
        }
        // Four values are added but only 6, 7 and 8 are expected. Adding to the current session
        // leaves the count of previous sessions at 3.
        assertEquals(listOf(6f, 7f, 8f), runBlocking { store.getSessionCpm("unit") }.map { it["cpm"] })
        assertEquals(3, runBlocking { store.getPreviousSessionCpm("unit") }.size)
    }
}
