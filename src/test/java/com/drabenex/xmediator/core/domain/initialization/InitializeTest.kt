/*
 * Checks XMediatorSdk.initialize against StandInAdServer: which partners start, what the init
 * request carries, per-partner timeouts, an HTTP error and a repeated initialize. The SDK creates
 * QuickTestNetwork and SlowTestNetwork by the class names in the server's partner list.
 * QuickTestNetwork records each start in a shared list that the test clears first. initialize()
 * resets the SDK's one-time state before each call, because the SDK object survives from one test
 * to the next in the sandbox.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import com.drabenex.adserver.StandInAdServer
import com.drabenex.xmediator.core.delivery.InitSettings
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.initialization.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.idleMainUntil
import com.drabenex.xmediator.resetXMediatorSdk
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts at once; records the params it was started with. */
class QuickTestNetwork : MediationNetwork {
    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> {
        // started lives in the companion, so it is shared by every instance and test.
        started += partner.name to partner.params
        return Either.Success(Unit)
    }

    companion object {
        val started = mutableListOf<Pair<String, Map<String, Any>>>()
    }
}

/** Takes far longer than any init timeout the tests give. */
class SlowTestNetwork : MediationNetwork {
    override suspend fun initialize(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> {
        // 60 s is far past the 300 ms init timeout one test sets, so this partner fails alone with
        // InitTimeout.
        delay(60_000)
        return Either.Success(Unit)
    }
}

@RunWith(RobolectricTestRunner::class)
class InitializeTest {

    private val server = StandInAdServer()

    @After
    fun tearDown() = server.stop()

    /**
     * Partners are added before this runs. The server then starts, the host is set and the SDK is
     * reset, so the initialize below goes through.
     */
    private fun initialize(): InitResult {
        server.start()
        HostSupplier.setHost(server.url)
        resetXMediatorSdk()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: InitResult? = null
        XMediatorSdk.initialize(activity, "app-1", InitSettings.Builder().setAdUnitIds(setOf("unit-1")).build()) {
            result = it
        }
        // idleMainUntil runs the looper for up to 60 s. If the callback never comes, result!!
        // throws.
        idleMainUntil { result != null }
        return result!!
    }

    @Test
    fun initializeStartsEachEarlyInitPartnerOnceAndAReInitIsRefused() {
        // Of the three partners, the result lists only Quick and Missing, with Missing failing as
        // InvalidClassname. Late, added with earlyInit(false), never starts, so only Quick's
        // params are recorded.
        server.addPartner(StandInAdServer.Partner("1", "Quick", QuickTestNetwork::class.java.name).param("key", "v"))
            .addPartner(StandInAdServer.Partner("2", "Missing", "com.example.NoSuchNetwork"))
            .addPartner(StandInAdServer.Partner("3", "Late", QuickTestNetwork::class.java.name).earlyInit(false))
        QuickTestNetwork.started.clear()

        val result = initialize()

        assertEquals(
            InitResult.Success(
                listOf(
                    NetworkInitResult.Success("Quick"),
                    NetworkInitResult.Failure("Missing", AdapterLoadError.InvalidClassname)
                )
            ),
            result
        )
        assertEquals(listOf("Quick" to mapOf<String, Any>("key" to "v")), QuickTestNetwork.started)
        // Exactly one init request reached the server, and its body carries the app id and the ad
        // unit ids given in InitSettings.
        val request = server.getRequests("/xmediator/init").single().json()
        assertEquals("app-1", request["app_id"].asString)
        assertEquals("unit-1", request["adunit_ids"].asJsonArray.single().asString)

        var second: InitResult? = null
        // Without a reset, a second initialize is refused with ReInit before any idling, and it
        // sends no request.
        XMediatorSdk.initialize(Robolectric.buildActivity(Activity::class.java).get(), "app-1") { second = it }
        assertEquals(InitResult.Error.ReInit, second)
        assertEquals(1, server.getRequests("/xmediator/init").size)
    }

    @Test
    fun aPartnerPastTheInitTimeoutFailsAloneWithInitTimeout() {
        // With a 300 ms timeout, Slow fails with InitTimeout while Quick still succeeds, and the
        // results keep the partners' order.
        server.initTimeout(300)
            .addPartner(StandInAdServer.Partner("1", "Slow", SlowTestNetwork::class.java.name))
            .addPartner(StandInAdServer.Partner("2", "Quick", QuickTestNetwork::class.java.name))

        val result = initialize()

        assertEquals(
            InitResult.Success(
                listOf(
                    NetworkInitResult.Failure("Slow", AdapterLoadError.InitTimeout),
                    NetworkInitResult.Success("Quick")
                )
            ),
            result
        )
    }

    @Test
    fun anInitAnsweredWithAnHttpErrorGivesRequestFailed() {
        // A 500 status on the init request fails the whole initialize with RequestFailed, with no
        // per-partner results.
        server.initStatus(500).addPartner(StandInAdServer.Partner("1", "Quick", QuickTestNetwork::class.java.name))

        assertEquals(InitResult.Error.RequestFailed, initialize())
    }
}
