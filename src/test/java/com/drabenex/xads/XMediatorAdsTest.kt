/*
 * Runs XMediator-backed ad adapters end to end against a StandInAdServer that returns
 * AdTestNetwork instances. Each test registers a fill with fills, starts the SDK with
 * startXMediator, then loads through one path. That path is the mediated banner from
 * provideMediatorFactory, FullscreenAdAdapterV2 with the interstitial or rewarded network adapter,
 * or an embedded banner space. Outcomes are read from TrackedEvents, whose tracker or service each
 * adapter is given, and compared as ordered event names plus their properties. The server host and
 * SDK state are process-wide, so @Before points HostSupplier at the new server and resets the SDK.
 * @After stops the server and empties the toggles tag category.
 */
package com.drabenex.xads

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.drabenex.adserver.StandInAdServer
import com.drabenex.ads.TestAdConfig
import com.drabenex.ads.TrackedEvents
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdTargetConfig
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.AdAdapter
import com.drabenex.ads.core.space.domain.adapter.AdAdapterFactory
import com.drabenex.ads.core.space.infrastructure.adapter.banner.EmbeddedAdSpaceFactoryV2
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenAdAdapterV2
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.FullscreenNetworkAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2.PrebidResponse
import com.drabenex.ads.core.space.infrastructure.adapter.mask.AdAdapterWithBackgroundMaskSupport
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.domain.PrebidResults
import com.drabenex.ads.prebid.domain.SuccessBid
import com.drabenex.tags.XTags
import com.drabenex.xads.mediation.MediationAPI
import com.drabenex.xads.mediation.domain.BannerEventListener
import com.drabenex.xads.mediation.domain.provideMediatorFactory
import com.drabenex.xads.xmediator.XMediatorServerConfiguratorV2
import com.drabenex.xads.xmediator.embedded.v2.XMediatorBannerAdAdapterFactoryV2
import com.drabenex.xads.xmediator.fullscreen.v2.XMediatorInterstitialAdapterV2
import com.drabenex.xads.xmediator.fullscreen.v2.XMediatorRewardedAdapterV2
import com.drabenex.xads.xmediator.tracking.XMediatorPrebidServiceWrapper
import com.drabenex.xmediator.core.domain.ads.TestAdapter
import com.drabenex.xmediator.core.domain.ads.AdTestNetwork
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.idleMainUntil
import com.drabenex.xmediator.resetXMediatorSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The xads and builder parts that run XMediator, against the stand-in ad server and AdTestNetwork. */
@RunWith(RobolectricTestRunner::class)
class XMediatorAdsTest {

    /**
     * The same class name is given to the partner and to every instance the server returns.
     */
    private val network = AdTestNetwork::class.java.name
    private val server = StandInAdServer().addPartner(StandInAdServer.Partner("test", "Test", network))
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val tracked = TrackedEvents()
    /**
     * Always answers with one cr_int bid of 1.5. The impression properties later show it as
     * prebid_cr_int_cpm.
     */
    private val prebidService = object : PrebidService {
        override suspend fun getBids(config: PrebidConfiguration) =
            PrebidResults(listOf(SuccessBid("cr_int", 1.5, mapOf("hb_pb" to "1.50"))))
    }

    /**
     * Registers one instance for the ad unit and type, with its id param set to the ad unit name.
     * Units never passed here, such as x-nofill, are expected to fail.
     */
    private fun fills(adUnit: String, adType: String) =
        server.addInstance(adUnit, adType, StandInAdServer.Instance("test", network, 1f).param("id", adUnit))

    @Before
    fun startServer() {
        server.start()
        HostSupplier.setHost(server.url)
        // Resets the SDK between tests. AdTestNetwork.created is cleared so that created.last() in
        // loadAndShow is an adapter from this test.
        resetXMediatorSdk()
        AdTestNetwork.created.clear()
    }

    @After
    fun stopServer() {
        server.stop()
        // Empties the toggles tag category so tags set in one test do not carry into the next.
        XTags.set(XTags.CategoryName("toggles"), emptyList())
    }

    private fun startXMediator() {
        var result: InitResult? = null
        XMediatorSdk.initialize(activity, "app-1") { result = it }
        // initialize answers through a callback. The main looper is spun until an InitResult of
        // any kind arrives.
        idleMainUntil { result != null }
    }

    @Test
    fun xmediatorMediatedBannerFetchesBidsThenLoads() {
        fills("x-banner", "banner")
        startXMediator()
        val events = mutableListOf<String>()
        var asked: Map<String, String>? = null
        val listener = object : BannerEventListener {
            override fun onBannerImpression(properties: Map<String, Any>) { events += "impression" }
            override fun onBannerLoaded(properties: Map<String, Any>) { events += "loaded:${properties["mediator"]}:${properties["adunit_id"]}" }
            override fun onBannerFailed(properties: Map<String, Any>) { events += "failed" }
            override fun onBannerClicked(properties: Map<String, Any>) { events += "clicked" }
            override fun onBannerPrebid(properties: Map<String, Any>) { events += "prebid" }
        }
        // Returns no bids but keeps the keys it was asked for. This shows the prebid step runs
        // even when nothing is bid.
        val bids = object : MediationAPI.XPredidService {
            override suspend fun getBids(mediationPrebidConfiguration: MediationAPI.MediationPrebidConfiguration) =
                MediationAPI.MediationPrebidResults(emptyList()).also { asked = mediationPrebidConfiguration.prebidKeys }
        }
        val factory = provideMediatorFactory(prebidService = bids)
        val banner = factory.create("xmediator")!!.loadBannerView("x-banner", listener, activity, mapOf("slot" to "b"))!!
        // Three events are awaited: prebid, loaded and impression.
        idleMainUntil { events.size >= 3 }
        assertEquals(mapOf("slot" to "b"), asked)
        assertEquals(listOf("prebid", "loaded:xmediator:x-banner", "impression"), events)
        banner.onPause()
        banner.onResume()
        banner.onDestroy()

        events.clear()
        // x-nofill was never given to fills. The load is still expected to fetch bids first and
        // then fail.
        factory.create("xmediator")!!.loadBannerView("x-nofill", listener, activity, emptyMap())
        idleMainUntil { "failed" in events }
        assertEquals(listOf("prebid", "failed"), events)
    }

    private fun fullscreen(id: String, networkAdapter: FullscreenNetworkAdapter<List<PrebidResponse>>): FullscreenAdAdapterV2<List<PrebidResponse>> {
        val config = TestAdConfig(id)
        // Every adapter shares tracked.tracker, and its bids come from the fixed prebidService
        // through XMediatorPrebidServiceWrapper, so its events land in tracked.names.
        return FullscreenAdAdapterV2(false, XMediatorPrebidServiceWrapper(prebidService, config), tracked.tracker, networkAdapter, adConfig = config)
    }

    private fun loadAndShow(adapter: FullscreenAdAdapterV2<List<PrebidResponse>>): TestAdapter {
        // Show is issued only after the tracker has recorded loaded. The looper is then idled so
        // the show reaches the network adapter. The newest test adapter is returned so the caller
        // can reward or dismiss it.
        adapter.requestLoad(AdTargetConfig(activity))
        idleMainUntil { "loaded" in tracked.names }
        adapter.showOn(AdTargetConfig(activity))
        shadowOf(Looper.getMainLooper()).idle()
        return AdTestNetwork.created.last() as TestAdapter
    }

    @Test
    fun interstitialLoadsShowsAndCompletesWithWaterfallProperties() {
        fills("x-int", "interstitial")
        startXMediator()
        val shown = loadAndShow(fullscreen("x-int", XMediatorInterstitialAdapterV2()))
        shown.dismiss()
        idleMainUntil { "completed" in tracked.names }
        // The full expected order for a shown interstitial, ending with closed and then completed
        // after dismiss.
        assertEquals(listOf("requested", "prebid", "loaded", "intention_show", "show", "impression", "closed", "completed"), tracked.names)
        // network is the partner id "test" configured on the server. The 1.5 bid from
        // prebidService is expected on the impression.
        assertEquals("test", tracked.last("loaded")["network"])
        assertEquals(1.5, tracked.last("impression")["prebid_cr_int_cpm"])
    }

    @Test
    fun rewardedCompletesAfterARewardAndIsCanceledWithout() {
        fills("x-rw", "rewarded")
        startXMediator()
        // A reward before dismissal is expected to end the run in completed.
        loadAndShow(fullscreen("x-rw", XMediatorRewardedAdapterV2())).apply { reward(); dismiss() }
        idleMainUntil { "completed" in tracked.names }
        assertEquals(listOf("show", "impression", "closed", "completed"), tracked.names.takeLast(4))

        tracked.events.clear()
        loadAndShow(fullscreen("x-rw", XMediatorRewardedAdapterV2())).dismiss()
        // Without a reward, the main looper is advanced by three seconds of Robolectric time. The
        // last three events must then be show, closed and canceled, with no impression between
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("show", "closed", "canceled"), tracked.names.takeLast(3))
    }

    @Test
    fun embeddedBannerSpaceLoadsAndShows() {
        fills("x-emb", "banner")
        startXMediator()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        // The predicate passed last accepts only the server string "xmediator".
        val space = EmbeddedAdSpaceFactoryV2(XMediatorBannerAdAdapterFactoryV2(tracked.service, prebidService = prebidService)) { it == "xmediator" }
            .create(EmbeddedAdTargetConfig(activity, container), TestAdConfig("x-emb"), CustomSegmentProperties())
        space.load()
        space.show()
        idleMainUntil { "impression" in tracked.names }
        // In the embedded space, intention_show is recorded right after requested, before the
        // prebid and loaded events.
        assertEquals(listOf("requested", "intention_show", "prebid", "loaded", "show", "impression"), tracked.names)
        assertEquals("test", tracked.last("loaded")["network"])
    }

    @Test
    fun xmediatorFullscreenFactoriesGetTheMaskAndACacheThatKeepsTheAdapter() {
        // Counts calls to the base factory, which proves the second create was served without
        // building a new adapter.
        var created = 0
        val base = object : AdAdapterFactory {
            override fun create(targetConfig: AdTargetConfig, adConfig: AdSpaceConfiguration, customSegmentProperties: CustomSegmentProperties): AdAdapter =
                fullscreen(adConfig.id, XMediatorInterstitialAdapterV2()).also { created++ }
        }
        // The returned factory is expected to add background mask support and to return the same
        // adapter object for a repeated ad config id.
        val factory = XMediatorServerConfiguratorV2().fullscreenAdapterFactory(base)
        val first = factory.create(AdTargetConfig(activity), TestAdConfig("x-int"), CustomSegmentProperties())
        assertTrue(first is AdAdapterWithBackgroundMaskSupport)
        assertSame(first, factory.create(AdTargetConfig(activity), TestAdConfig("x-int"), CustomSegmentProperties()))
        assertEquals(1, created)
    }
}
