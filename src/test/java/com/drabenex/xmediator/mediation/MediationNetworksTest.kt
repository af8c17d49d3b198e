/*
 * Tests each bundled mediation network class under Robolectric. Two tests start the whole
 * XMediatorSdk against a StandInAdServer and check the init result and a partner started late. The
 * other tests fetch a wrapper by class name from CachingMediationNetworkWrapperProvider, start it,
 * and drive its adapters through load, show and close. Suspending work runs on Dispatchers.IO
 * while the test thread pumps the main looper, where the network SDKs answer. idleUntil stops
 * waiting after ten seconds and leaves any failure to the assertion that follows.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.drabenex.adserver.StandInAdServer
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.domain.ads.Events as AdEvents
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.initialization.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingMediationNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.resetXMediatorSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import java.lang.ref.WeakReference
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Each network as the core reaches it: found by class name, started once through its wrapper,
 * asked for adapters that load by the stand-in SDK's rule on the id ("nofill" gets no fill) and
 * show through the stand-in's screen.
 */
@RunWith(RobolectricTestRunner::class)
class MediationNetworksTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * A started Robolectric activity, used for show calls and SDK init. Adapters receive it only
     * through the weak reference activityRef.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val activityRef = WeakReference(activity)
    /**
     * Each test gets its own provider, as JUnit builds a new test instance for every test method.
     */
    private val provider = CachingMediationNetworkWrapperProvider(
        ReflectingMediationNetworkProvider(),
        MediationNetworkWrapperFactory(CoroutineDispatchers())
    )

    @Test
    fun theSdkStartsAnEarlyInitPartnerOfEachNetwork() {
        val server = StandInAdServer()
        // Seven partners, one per network class. The expected InitResult lists a
        // NetworkInitResult.Success for each partner name, in the same order.
        val partners = listOf(
            StandInAdServer.Partner("1", "AdColony", "$PACKAGE.adcolony.AdColonyMediationNetwork").param("app_id", "app"),
            StandInAdServer.Partner("2", "APS", "$PACKAGE.aps.ApsMediationNetwork").param("app_key", "key"),
            StandInAdServer.Partner("3", "Fyber", "$PACKAGE.fyber.FyberMediationNetwork").param("app_id", "app"),
            StandInAdServer.Partner("4", "AdMob", "$PACKAGE.google_ads.GoogleAdsMediationNetwork"),
            StandInAdServer.Partner("5", "AdManager", "$PACKAGE.google_ads.GoogleAdManagerMediationNetwork"),
            StandInAdServer.Partner("6", "MoPub", "$PACKAGE.mopub.MoPubMediationNetwork").param("adunit_id", "unit"),
            StandInAdServer.Partner("7", "Unity", "$PACKAGE.unity.UnityMediationNetwork")
                .param("game_id", "game").param("init_timeout", 3000).param("init_delay_interval", 100),
        )
        // The server is stopped in finally, so a failed assertion does not leave it running.
        try {
            partners.forEach { server.addPartner(it) }
            assertEquals(InitResult.Success(partners.map { NetworkInitResult.Success(it.name) }), initializeAgainst(server))
        } finally {
            server.stop()
        }
    }

    @Test
    fun aLatePartnerStartsBeforeItsInstanceLoadsAndBothReachTheAppStatus() {
        // The stand-in Fyber SDK stays started within the sandbox: this test needs it unstarted.
        InneractiveAdManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }.set(null, false)
        val fyber = "$PACKAGE.fyber.FyberMediationNetwork"
        // AdMob starts during init, while Fyber is marked earlyInit(false). Fyber's only instance
        // sits in late-unit, so loading that unit must start Fyber first.
        val server = StandInAdServer()
            .addPartner(StandInAdServer.Partner("1", "Early AdMob", "$PACKAGE.google_ads.GoogleAdsMediationNetwork"))
            .addPartner(StandInAdServer.Partner("2", "Late Fyber", fyber).param("app_id", "app").earlyInit(false))
            .addInstance("late-unit", "interstitial", StandInAdServer.Instance("fyber", fyber, 1f).param("spot_id", "spot"))
        try {
            initializeAgainst(server)
            // AdEvents is the SDK's ads listener type, imported under an alias to keep it apart
            // from the private Events class below.
            val events = AdEvents()
            // it is 0 and then 1, so each iteration waits for its own load's event before the next
            // load begins.
            repeat(2) {
                Interstitial.create(activity, "late-unit").apply { listener = events }.load()
                idleUntil { events.log.size > it }
            }

            assertEquals(listOf("loaded", "loaded"), events.log)
            // The last waterfall request comes from the second load, after Fyber has started, and
            // must list both partners as ready.
            val appStatus = server.getRequests("/xmediator/waterfall").last().json().getAsJsonObject("app_status")
            assertTrue(appStatus.getAsJsonArray("ready_partners").map { it.asString }.containsAll(listOf("Early AdMob", "Late Fyber")))
        } finally {
            server.stop()
        }
    }

    @Test
    fun adColonyBannerAndRewarded() {
        // Each network test first goes through started, which fails unless initIfRequired succeeds
        // for that class.
        val network = started("adcolony.AdColonyMediationNetwork", mapOf("app_id" to "app"))

        val banner = created { network.createBannerAdapter(BannerSize.Phone, mapOf("zone_id" to "zone"), application, activityRef) }
        assertEquals(listOf("loaded"), load(banner).events)
        // A loaded banner must expose its view.
        assertNotNull(banner.view)
        assertNoFill("NO_FILL") { network.createBannerAdapter(BannerSize.Tablet, mapOf("zone_id" to "zone-nofill"), application, activityRef) }

        val rewarded = created { network.createRewardedAdapter(mapOf("zone_id" to "zone"), application, activityRef) }
        // Rewarded ads must also report the reward between showing and dismissal.
        assertEquals(listOf("loaded", "showed", "reward", "dismissed"), loadAndShow(rewarded).events)
        assertNoFill("NO_FILL") { network.createRewardedAdapter(mapOf("zone_id" to "nofill"), application, activityRef) }
    }

    @Test
    fun fyberInterstitial() {
        val network = started("fyber.FyberMediationNetwork", mapOf("app_id" to "app"))

        val interstitial = created { network.createInterstitialAdapter(mapOf("spot_id" to "spot"), application, activityRef) }
        assertEquals(listOf("loaded", "showed", "dismissed"), loadAndShow(interstitial).events)
        assertNoFill("NO_FILL") { network.createInterstitialAdapter(mapOf("spot_id" to "spot-nofill"), application, activityRef) }
    }

    @Test
    fun googleAdMobAndAdManagerInterstitials() {
        // Both Google network classes run the same checks. Their no-fill error name is not
        // compared.
        for (classname in listOf("google_ads.GoogleAdsMediationNetwork", "google_ads.GoogleAdManagerMediationNetwork")) {
            val network = started(classname, emptyMap())

            val interstitial = created { network.createInterstitialAdapter(mapOf("adunit_id" to "unit"), application, activityRef) }
            assertEquals(listOf("loaded", "showed", "dismissed"), loadAndShow(interstitial).events)
            assertNoFill(null) { network.createInterstitialAdapter(mapOf("adunit_id" to "nofill"), application, activityRef) }
        }
    }

    @Test
    fun unityInterstitial() {
        // init_timeout and init_delay_interval are passed here as Double values, while the init
        // test sends them to the server as Int.
        val network = started(
            "unity.UnityMediationNetwork",
            mapOf("game_id" to "game", "init_timeout" to 5000.0, "init_delay_interval" to 100.0)
        )

        val interstitial = created { network.createInterstitialAdapter(mapOf("placement_id" to "video", "game_id" to "game"), application, activityRef) }
        assertEquals(listOf("loaded", "showed", "dismissed"), loadAndShow(interstitial).events)
        assertNoFill("NO_FILL") { network.createInterstitialAdapter(mapOf("placement_id" to "nofill", "game_id" to "game"), application, activityRef) }
    }

    @Test
    fun moPubInterstitialAndRewarded() {
        val network = started("mopub.MoPubMediationNetwork", mapOf("adunit_id" to "init-unit"))

        val interstitial = created { network.createInterstitialAdapter(mapOf("adunit_id" to "unit"), application, activityRef) }
        // MoPub adapters also report a network impression after showing.
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), loadAndShow(interstitial).events)
        assertNoFill("NO_FILL") { network.createInterstitialAdapter(mapOf("adunit_id" to "nofill"), application, activityRef) }

        val rewarded = created { network.createRewardedAdapter(mapOf("adunit_id" to "unit"), application, activityRef) }
        assertEquals(listOf("loaded", "showed", "impression", "reward", "dismissed"), loadAndShow(rewarded).events)
        assertNoFill("NO_FILL") { network.createRewardedAdapter(mapOf("adunit_id" to "nofill"), application, activityRef) }
    }

    @Test
    fun apsBidsArePricedFromTheResponseAndTheWonBidShows() {
        // price_points maps price point names to the prices the bids must carry.
        val wrapper = started("aps.ApsMediationNetwork", mapOf("app_key" to "key", "price_points" to """{"p7":"2.5","p1":"0.4"}"""))
        // The cast requires the wrapper's bidder side to be a ClientBidderNetwork.
        val bidder = wrapper.bidderNetwork as ClientBidderNetwork

        // The tag o320x50p7 prices through the banner tag -> price point "p7".
        val bannerBid = bid { bidder.createBannerBidderAdapter(BannerBidderConfiguration(slot("banner:p7"), BannerSize.Phone)) }
        assertEquals(2.5f, (bannerBid as Either.Success).value.ecpm)
        // ointerstitialp9 has no price point: the interstitial has none; ointerstitialp1 is priced.
        assertEquals(null, (bid { bidder.createInterstitialBidderAdapter(BidderConfiguration(slot("itt:p9"))) } as Either.Success).value.ecpm)
        // The won bid's params are reused below to build the adapter that shows it.
        val won = bid { bidder.createInterstitialBidderAdapter(BidderConfiguration(slot("itt"))) } as Either.Success
        assertEquals(0.4f, won.value.ecpm)
        assertEquals(
            AdapterLoadError.RequestFailed(errorName = "NO_FILL", reason = "No bid"),
            (bid { bidder.createVideoBidderAdapter(BidderConfiguration(slot("nofill"))) } as Either.Error).error
        )

        // The waterfall names the won bid by local_params_id.
        val params = LocalParamsPrebidRepository.store(won.value.params)
        // Builds the adapter from the params map returned by store.
        val interstitial = created { wrapper.createInterstitialAdapter(params, application, activityRef) }
        assertEquals(listOf("loaded", "showed", "impression", "dismissed"), loadAndShow(interstitial).events)
        // An ad still being fetched is not ready.
        val pendingParams = LocalParamsPrebidRepository.store(
            (bid { bidder.createInterstitialBidderAdapter(BidderConfiguration(slot("itt"))) } as Either.Success).value.params)
        val pending = created { wrapper.createInterstitialAdapter(pendingParams, application, activityRef) }
        // load is called without pumping the looper, so the bid's ad is still being fetched when
        // isReady is read.
        pending.load()
        assertFalse(pending.isReady())
        // A second adapter built from the already-shown bid's params is expected to be refused
        // with InvalidConfiguration.
        assertEquals(
            AdapterLoadError.InvalidConfiguration,
            (awaitMain { wrapper.createInterstitialAdapter(params, application, activityRef) } as Either.Error).error
        )
    }

    /** Starts the stand-in ad server and XMediator against it; gives the init result. */
    private fun initializeAgainst(server: StandInAdServer): InitResult? {
        server.start()
        HostSupplier.setHost(server.url)
        resetXMediatorSdk()
        var result: InitResult? = null
        XMediatorSdk.initialize(activity, "app") { result = it }
        idleUntil { result != null }
        return result
    }

    /**
     * Every bid slot is typed INTERSTITIAL. The format under test comes from which
     * create…BidderAdapter method is called.
     */
    private fun slot(id: String) = BidSlot(AdType.INTERSTITIAL, id, null)

    private fun started(classname: String, params: Map<String, Any>): MediationNetworkWrapper {
        // The cast throws if the provider could not resolve the class name.
        val wrapper = (provider["$PACKAGE.$classname"] as Either.Success).value
        val init = awaitMain { wrapper.initIfRequired(InitPartner(classname, classname, params), application, activityRef) }
        // The class name serves as the assertion message, so a failure names the network that did
        // not start.
        assertEquals(classname, Either.Success<AdapterLoadError, Unit>(Unit), init)
        return wrapper
    }

    /**
     * A creation error surfaces as a ClassCastException from the cast to Success.
     */
    private fun <T : Loadable> created(create: suspend () -> Either<AdapterLoadError, T>): T =
        (awaitMain(create) as Either.Success).value

    /**
     * Creates the bidder adapter, which must succeed, and returns whatever its getBids call gives.
     */
    private fun bid(create: suspend () -> Either<AdapterLoadError, com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter>):
        Either<AdapterLoadError, BidNetwork> = awaitMain { (create() as Either.Success).value.getBids() }

    /**
     * Expects exactly one "failed" event. The error name is compared only when one is given, and
     * then the error must be a RequestFailed.
     */
    private fun assertNoFill(errorName: String?, create: suspend () -> Either<AdapterLoadError, Loadable>) {
        val events = load(created(create))
        assertEquals(listOf("failed"), events.events)
        if (errorName != null) assertEquals(errorName, (events.loadError as AdapterLoadError.RequestFailed).errorName)
    }

    private fun load(adapter: Loadable): Events {
        val events = Events()
        // The listener is attached before load, so callbacks fired during load are recorded.
        adapter.loadListener = events
        adapter.load()
        // Returns as soon as any event arrives, or after ten seconds with none recorded.
        idleUntil { events.events.isNotEmpty() }
        return events
    }

    /** Loads, shows, then closes the stand-in's screen. */
    private fun loadAndShow(adapter: InterstitialAdapter): Events {
        val events = load(adapter)
        // Reward events are recorded only for adapters that are a RewardedAdapter.
        adapter.setShowListener(events)
        (adapter as? RewardedAdapter)?.setRewardListener(events)
        adapter.show(activity)
        // The network may start its screen from the activity or from the application context, so
        // both shadows are checked.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null || shadowOf(application).peekNextStartedActivity() != null }
        // Falls back to the application's started activity when the activity recorded none.
        val intent: Intent = shadowOf(activity).nextStartedActivity ?: shadowOf(application).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // finish followed by pause, stop and destroy plays out the screen closing. The test then
        // waits for the adapter to report dismissed.
        screen.get().finish()
        screen.pause().stop().destroy()
        idleUntil { "dismissed" in events.events }
        adapter.destroy()
        return events
    }

    private fun <T> awaitMain(block: suspend () -> T): T {
        // Runs the block on IO while this thread pumps the main looper. await rethrows the block's
        // exception if it failed.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        idleUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    private fun idleUntil(done: () -> Boolean) {
        // Each turn moves the looper clock forward 50 ms with idleFor, so delayed main-thread
        // posts also run. After ten seconds of wall time it returns without failing.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
    }

    private companion object {
        /**
         * Package of the network classes, joined with relative names such as
         * adcolony.AdColonyMediationNetwork.
         */
        const val PACKAGE = "com.drabenex.xmediator.mediation"
    }

    /**
     * Records each callback as a short name in arrival order, so tests can compare whole sequences
     * as lists. loadError keeps the most recent load failure.
     */
    private class Events : LoadableListener, AdapterShowListener, RewardListener {
        val events = mutableListOf<String>()
        var loadError: AdapterLoadError? = null

        override fun onLoaded(creativeId: String?) { events += "loaded" }
        override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
            loadError = adapterLoadError
            events += "failed"
        }
        override fun onShowed() { events += "showed" }
        override fun onClicked() { events += "clicked" }
        override fun onDismissed() { events += "dismissed" }
        override fun onNetworkImpression() { events += "impression" }
        override fun onFailedToShow(adapterShowError: AdapterShowError) { events += "showFailed" }
        override fun onEarnReward() { events += "reward" }
    }
}
