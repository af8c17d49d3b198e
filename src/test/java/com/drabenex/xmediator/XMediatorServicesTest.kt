/*
 * Tests XMediator SDK services that sit below the ad adapters. It covers stats sent with waterfall
 * requests and their history in the Room database, device and privacy fields of the init request,
 * crash counting from the health-check database, and logging to logcat and Papertrail. initialize
 * restarts the SDK against StandInAdServer and returns the JSON of the newest init request.
 * loadAndReadStats loads one interstitial and returns the stats object of the newest waterfall
 * request. Several tests start the SDK twice within one test to see what survives a restart.
 */
package com.drabenex.xmediator

import android.app.Activity
import android.os.Build
import android.util.Log
import com.drabenex.adserver.StandInAdServer
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.delivery.InitSettings
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.domain.ads.Events
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.waterfall.TestNetwork
import com.drabenex.xmediator.core.infrastructure.dto.AppStatusDTO
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.healthcheck.domain.EventType
import com.drabenex.xmediator.healthcheck.infrastructure.database.Event
import com.drabenex.xmediator.healthcheck.infrastructure.database.HealthCheckDatabase
import com.drabenex.xmediator.logger.papetrail.PaperTrailLogger
import com.google.gson.JsonObject
import javax.net.ssl.SSLContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.slf4j.MDC
import standin.papertrail.LocalTlsSyslogListener

@RunWith(RobolectricTestRunner::class)
class XMediatorServicesTest {

    private val server = StandInAdServer().start()

    @After
    fun stop() = server.stop()

    /** Starts the SDK against the stand-in server; returns the body of the init request it sent. */
    private fun initialize(settings: InitSettings = InitSettings()): JsonObject {
        HostSupplier.setHost(server.url)
        // Resetting before every start lets a single test initialize twice and observe the second
        // run.
        resetXMediatorSdk()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: InitResult? = null
        XMediatorSdk.initialize(activity, "app-1", settings) { result = it }
        idleMainUntil { result != null }
        // last() is used because a test may initialize more than once against the same server.
        return server.getRequests("/xmediator/init").last().json()
    }

    /** Loads one interstitial of the ad unit; returns the "stats" its waterfall request carried. */
    private fun loadAndReadStats(): JsonObject {
        val events = Events()
        Interstitial.create(Robolectric.buildActivity(Activity::class.java).setup().get(), "unit-s")
            .apply { listener = events }.load()
        idleMainUntil { "loaded" in events.log }
        // Exactly one loaded event, and nothing else, is allowed per call.
        assertEquals(listOf("loaded"), events.log)
        return server.getRequests("/xmediator/waterfall").last().json()["stats"].asJsonObject
    }

    @Test
    fun statsOfAFirstLoadReachTheSecondRequestAndHistoryComesFromRoomAfterARestart() {
        // Clears stats left by earlier tests. Room rejects clearAllTables on the main thread,
        // hence Dispatchers.IO.
        runBlocking(Dispatchers.IO) { XMediatorDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables() }
        // Every load of unit-s fills from TestNetwork, and the stats report its 2.5 as the cpm.
        server.addInstance("unit-s", "interstitial", StandInAdServer.Instance("Test", TestNetwork::class.java.name, 2.5f)
            .param("id", "fill"))
        initialize()
        // The first load has no earlier impression, so no cpm_ key may appear in its stats.
        assertTrue(loadAndReadStats().keySet().none { it.startsWith("cpm_") })
        val second = loadAndReadStats()
        // After one impression at 2.5, the last cpm and the average are both 2.5 and the count is
        // 1.
        assertEquals(2.5f, second["cpm_last"].asFloat)
        assertEquals(1, second["impression_count"].asInt)
        assertEquals(2.5f, second["cpm_average"].asFloat)

        initialize()
        // The history is read from the database in the background after a start.
        idleMainUntil { runBlocking { StatsRepositoryDefault.getInstance().getAdStats("unit-s") }
            .let { it.containsKey("hist_cpm_last") && (it["previous_session_cpms"] as? List<*>)?.isNotEmpty() == true } }
        val afterRestart = loadAndReadStats()
        assertEquals(2.5f, afterRestart["hist_cpm_last"].asFloat)
        // The count is 2 because both loads of the session before the restart are in the history.
        assertEquals(2, afterRestart["hist_impression_count"].asInt)
        // Exactly one previous session is expected. Its first entry names network "test" and its
        // last holds cpm 2.5.
        val previous = afterRestart["previous_session_cpms"].asJsonArray.single().asJsonObject
        assertEquals("test", previous["first"].asJsonObject["network"].asString)
        assertEquals(2.5f, previous["last"].asJsonObject["cpm"].asFloat)
    }

    @Test
    fun theInitRequestCarriesTheProvidersValuesWithTheSameXIfaAcrossRuns() {
        // A custom property the app adds before starting is kept.
        DeviceProperties.addCustomProperty(CustomKey.TAG_BI.key() to setOf("whale"))
        // consentStatus = 1 is expected back as privacy.consent 1. The later start with default
        // InitSettings must send 0.
        val first = initialize(InitSettings(consentStatus = 1))
        assertTrue(first["segmentation"].asJsonObject["tags"].asJsonArray.any { it.asString == "whale" })
        val device = first["device"].asJsonObject
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
        assertEquals(Build.MODEL, device["model"].asString)
        assertEquals(Build.VERSION.SDK_INT.toString(), device["osv"].asString)
        assertEquals(metrics.widthPixels, device["w"].asInt)
        assertEquals(metrics.densityDpi, device["ppi"].asInt)
        // Under Robolectric the device is expected to report as a phone with connection type
        // "unavailable".
        assertEquals("phone", device["device_type"].asString)
        assertEquals("unavailable", device["connection_type"].asString)
        assertNotEquals(-1, device["memory_total"].asInt)
        assertTrue(device["ifa"].asString.isNotEmpty())
        val appStatus = first["app_status"].asJsonObject
        assertEquals("foreground", appStatus["visibility"].asString)
        assertTrue(appStatus.has("memory_app_usage"))
        assertEquals(1, first["privacy"].asJsonObject["consent"].asInt)

        val second = initialize()
        assertEquals(device["x_ifa"].asString, second["device"].asJsonObject["x_ifa"].asString)
        assertEquals(device["ifa"].asString, second["device"].asJsonObject["ifa"].asString)
        assertEquals(0, second["privacy"].asJsonObject["consent"].asInt)
    }

    @Test
    fun aCrashFlaggedForThePreviousRunIsCountedAndOldCrashesPurged() {
        val events = HealthCheckDatabase.getInstance(RuntimeEnvironment.getApplication()).eventDao()
        // The database stores the event type as the enum ordinal.
        val crash = EventType.CRASH.ordinal
        runBlocking(Dispatchers.IO) {
            // A crash eight days old (8 × 86,400,000 ms). The counts below expect it to be purged,
            // leaving only the newly flagged crash.
            events.addEvent(Event(type = crash, extraData = null, timestamp = System.currentTimeMillis() - 8 * 86_400_000L))
        }
        // The property makes the start see a crash in the previous run. The finally block clears
        // it even if the wait fails, so later tests start clean.
        System.setProperty("standin.crashlytics.previousExecutionCrashed", "true")
        try {
            initialize(InitSettings(verbose = true))
            idleMainUntil { AppStatusDTO.get().crashTotal == 1 }
        } finally {
            System.clearProperty("standin.crashlytics.previousExecutionCrashed")
        }
        assertEquals(1, AppStatusDTO.get().crashTotal)
        assertEquals(1, runBlocking(Dispatchers.IO) { events.getEventCountByType(crash) })
        assertTrue(ShadowLog.getLogsForTag("XMed").any { it.msg == "(HealthTracker) Crash detected on previous execution" })
    }

    @Test
    fun verboseLogsReachLogcatAndPapertrailDeliversALineToTheListener() {
        // Started with verbose on. An INFO line under tag XMed beginning with the run banner and
        // app id is expected.
        initialize(InitSettings(verbose = true))
        assertTrue(ShadowLog.getLogsForTag("XMed").any {
            it.type == Log.INFO && it.msg.startsWith("Running XMediator 0.62.0 | AppId: app-1")
        })

        LocalTlsSyslogListener.start().use { listener ->
            val previous = SSLContext.getDefault()
            // The logger is expected to connect through the default SSLContext. It is swapped for
            // the client context of the local listener and restored in finally.
            SSLContext.setDefault(listener.clientContext())
            try {
                // Host and port are process-wide fields on PaperTrailLogger. Here they point the
                // logger at the local listener.
                PaperTrailLogger.papertrailHost = "127.0.0.1"
                PaperTrailLogger.papertrailPort = listener.port
                // The MDC values appear in the delivered line as app-1:user-1. MDC.clear in
                // finally keeps them from leaking into other tests.
                MDC.put("appid", "app-1")
                MDC.put("userid", "user-1")
                PaperTrailLogger.getLogger("XMed").warn("remote line")
                // awaitLine gives a nullable result, and the !! below fails the test if no
                // matching line arrived within the 10_000 limit.
                val line = listener.awaitLine("remote line", 10_000)
                assertTrue(line, line!!.contains("Android app-1:user-1 WARN  XMed remote line"))
            } finally {
                SSLContext.setDefault(previous)
                MDC.clear()
            }
        }
    }
}
