/*
 * Drives Interstitial and Rewarded, built directly around FakeWaterfall and one shared
 * TestAdapter, through call orders their states must accept or refuse. The main looper is idled
 * only where a load has to finish. waterfall.gate holds a load in flight so a test can call show,
 * load or destroy during it. Each test asserts the full Events log, and where it matters, whether
 * the adapter was destroyed.
 */
package com.drabenex.xmediator.core.domain.ads

import android.app.Activity
import android.os.Looper
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.Rewarded
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Interstitial and Rewarded share FullscreenStateMachine: its show errors and invalid transitions. */
@RunWith(RobolectricTestRunner::class)
class FullscreenRulesTest {
    private lateinit var activity: Activity
    private val events = Events()
    private val adapter = TestAdapter()
    /**
     * Every fill hands back this same adapter, so its destroyed flag and listeners reflect
     * whichever ad took it last.
     */
    private val waterfall = FakeWaterfall { fill(adapter) }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * idle runs only tasks already due, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun interstitial() = Interstitial(
        "unit", "t", waterfall, mainDispatchers, getBids(activity.application), AdTypeLogger("Interstitial", "t")
    ).also { it.listener = events }

    private fun loadedRewarded() = Rewarded(
        "unit", "t", waterfall, mainDispatchers, getBids(activity.application), AdTypeLogger("Rewarded", "t")
    ).also { it.listener = events; it.load(); idle() }

    @Test
    fun showBeforeLoadIsNotRequestedAndWhileLoadingIsLoading() {
        val ad = interstitial()
        // show before any load fails with NotRequested. With the gate closed the load stays in
        // flight, so show fails with Loading, and the second load neither calls the waterfall nor
        // logs anything.
        ad.show(activity)
        waterfall.gate = CompletableDeferred()
        ad.load()
        idle()
        ad.show(activity)
        ad.load()
        waterfall.gate!!.complete(Unit)
        idle()
        assertEquals(listOf("failedToShow:NotRequested", "failedToShow:Loading", "loaded"), events.log)
        assertEquals(1, waterfall.calls)
    }

    @Test
    fun showAfterDismissIsAlreadyUsedAndDestroyReleasesTheAdapter() {
        val ad = interstitial()
        ad.load()
        idle()
        ad.show(activity)
        // Dismissal ends the ad: the next show and load both report AlreadyUsed, but the adapter
        // is kept until destroy.
        adapter.dismiss()
        ad.show(activity)
        ad.load()
        assertFalse(adapter.destroyed)
        ad.destroy()
        assertTrue(adapter.destroyed)
        assertEquals(listOf("loaded", "showed", "dismissed", "failedToShow:AlreadyUsed", "failedToLoad:AlreadyUsed"), events.log)
    }

    @Test
    fun anAdapterNoLongerReadyOrFailingToShowEndsTheAd() {
        val ad = interstitial()
        ad.load()
        idle()
        // With isReady false at show time, the ad reports NoLongerAvailable and destroys its
        // adapter.
        adapter.ready = false
        ad.show(activity)
        assertTrue(adapter.destroyed)
        // A ShowFailed error reaches Events as failedToShow:ShowFailed and destroys the adapter.
        // It also leaves the ad used, so the next show is AlreadyUsed.
        val failing = TestAdapter().apply { showError = AdapterShowError.ShowFailed(3, "E") }
        waterfall.answer = { fill(failing) }
        val second = interstitial()
        second.load()
        idle()
        second.show(activity)
        second.show(activity)
        assertTrue(failing.destroyed)
        assertEquals(
            listOf("loaded", "failedToShow:NoLongerAvailable", "loaded", "failedToShow:ShowFailed", "failedToShow:AlreadyUsed"),
            events.log
        )
    }

    @Test
    fun noFillAndRequestFailureAreReportedAndDestroyStopsALoad() {
        waterfall.answer = { noFill() }
        interstitial().load()
        idle()
        waterfall.answer = { requestFailed() }
        interstitial().load()
        idle()
        waterfall.answer = { fill(adapter) }
        // The gate keeps this load in flight. Destroying before releasing it means no loaded entry
        // is logged, and a load after destroy reports AlreadyUsed.
        waterfall.gate = CompletableDeferred()
        val destroyed = interstitial()
        destroyed.load()
        idle()
        destroyed.destroy()
        waterfall.gate!!.complete(Unit)
        idle()
        destroyed.load()
        assertEquals(listOf("failedToLoad:NoFill", "failedToLoad:RequestFailed", "failedToLoad:AlreadyUsed"), events.log)
    }

    @Test
    fun rewardedDestroyedWhileShowingReportsNothingMore() {
        val ad = loadedRewarded()
        ad.show(activity)
        // Destroyed mid-show, the ad destroys its adapter, and the adapter's later reward and
        // dismiss add nothing to the log.
        ad.destroy()
        assertTrue(adapter.destroyed)
        adapter.reward()
        adapter.dismiss()
        ad.show(activity)
        assertEquals(listOf("loaded", "showed", "failedToShow:AlreadyUsed"), events.log)
    }

    @Test
    fun rewardedRewardsAndIsDestroyedAfterDismissal() {
        val ad = loadedRewarded()
        // A second load on an already loaded ad reports AlreadyUsed but leaves it showable.
        ad.load()
        ad.show(activity)
        adapter.reward()
        adapter.dismiss()
        ad.destroy()
        assertTrue(adapter.destroyed)
        assertEquals(listOf("loaded", "failedToLoad:AlreadyUsed", "showed", "reward", "dismissed"), events.log)
    }
}
