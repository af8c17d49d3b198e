/*
 * Runs the three ad types end to end through XMediatorSdkInstance. setUp starts StandInAdServer,
 * points HostSupplier at it and initializes the SDK, idling the main looper until an InitResult
 * arrives. Each test registers an instance whose network is AdTestNetwork, so the SDK builds its
 * adapters from that class. The adapter it built is read back from AdTestNetwork.created through
 * AdAdapterLast. Every callback lands in one Events log, and each test asserts that log's exact
 * order.
 */
package com.drabenex.xmediator.core.domain.ads

import android.app.Activity
import android.view.ViewGroup
import com.drabenex.adserver.StandInAdServer
import com.drabenex.xmediator.core.delivery.InitSettings
import com.drabenex.xmediator.core.delivery.XMediatorSdkInstance
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.rewarded.Rewarded
import com.drabenex.xmediator.core.utils.HostSupplier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each ad type as an app runs it: initialize, create, load (and show), against the stand-in ad server. */
@RunWith(RobolectricTestRunner::class)
class AdJobsTest {
    /**
     * The partner and every instance name AdTestNetwork by its class name, so this is the network
     * the SDK creates adapters from.
     */
    private val network = AdTestNetwork::class.java.name
    private val server = StandInAdServer().addPartner(StandInAdServer.Partner("1", "test", network))
    private val events = Events()
    private lateinit var activity: Activity
    private lateinit var sdk: XMediatorSdkInstance

    @Before
    fun setUp() {
        server.start()
        // The host has to be set before initialize, because the init request goes to it.
        HostSupplier.setHost(server.url)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var initResult: InitResult? = null
        sdk = XMediatorSdkInstance()
        // initialize answers through a callback. idleUntil runs the main looper until the callback
        // has fired, and gives up after 30 s, which leaves initResult null and fails the assert
        // below.
        sdk.initialize(activity, "app", InitSettings()) { initResult = it }
        idleUntil { initResult != null }
        assertTrue(initResult is InitResult.Success)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Adds an instance of ad type type under adUnitId with param id=fill, so the adapter built for
     * it loads successfully. An id containing "nofill" would fail instead.
     */
    private fun instance(adUnitId: String, type: String) =
        server.addInstance(adUnitId, type, StandInAdServer.Instance("test", network, 1f).param("id", "fill"))

    @Test
    fun bannerLoadFillsTheViewAndReportsLoadedAndImpression() {
        instance("banner-unit", "banner")
        val banner = Banner.internalCreate(activity, "banner-unit", BannerSize.Phone, false, false, sdk)
        banner.listener = events
        activity.setContentView(banner.view)
        banner.load()
        // The banner reports loaded, impression and networkImpression in that order. Waiting for
        // the last of them keeps the assertion from seeing a partial log.
        idleUntil { "networkImpression" in events.log }
        assertEquals(listOf("loaded", "impression", "networkImpression"), events.log)
        // The banner's view holds a container whose first child is the adapter's view. assertSame
        // checks it is exactly the view TestBannerAdapter made on load.
        val shown = ((banner.view as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
        assertSame((AdAdapterLast.banner()).view, shown)
    }

    @Test
    fun interstitialLoadsShowsAndIsDismissed() {
        instance("interstitial-unit", "interstitial")
        val interstitial = Interstitial.internalCreate(activity, "interstitial-unit", false, false, sdk)
        interstitial.listener = events
        interstitial.load()
        idleUntil { "loaded" in events.log }
        assertTrue(interstitial.isReady())
        interstitial.show(activity)
        // No idling happens between show and the assert, so showed, clicked and dismissed all
        // reach Events synchronously.
        AdAdapterLast.fullscreen().run { click(); dismiss() }
        assertEquals(listOf("loaded", "showed", "clicked", "dismissed"), events.log)
    }

    @Test
    fun rewardedLoadsShowsRewardsAndIsDismissed() {
        instance("rewarded-unit", "rewarded")
        val rewarded = Rewarded.internalCreate(activity, "rewarded-unit", false, false, sdk)
        rewarded.listener = events
        rewarded.load()
        idleUntil { "loaded" in events.log }
        rewarded.show(activity)
        // reward goes through the adapter's rewardListener and dismiss through its showListener,
        // and both arrive in the log in call order.
        AdAdapterLast.fullscreen().run { reward(); dismiss() }
        assertEquals(listOf("loaded", "showed", "reward", "dismissed"), events.log)
    }
}

/**
 * Each adapter appends itself to AdTestNetwork.created when constructed, so the last entry is the
 * one built for the current test's load. The cast throws if that adapter is of another type.
 */
private object AdAdapterLast {
    fun banner() = AdTestNetwork.created.last() as TestBannerAdapter
    fun fullscreen() = AdTestNetwork.created.last() as TestAdapter
}
