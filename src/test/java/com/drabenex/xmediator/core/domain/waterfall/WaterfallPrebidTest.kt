/*
 * Runs the interstitial waterfall and prebidding flow end to end against a StandInAdServer.
 * TestNetwork is reached by class name through ReflectingMediationNetworkProvider and answers
 * loads and bids by rules on ids, so each test picks outcomes through the instance and slot ids it
 * registers on the server. A test first sets the shared SessionParamsRepositoryDefault fields and
 * the server state. It then runs GetBidsDefault, ResolveWaterfall or both off the main thread
 * while pumping the main looper. Finally it inspects the returned results and the requests the
 * server recorded.
 */
package com.drabenex.xmediator.core.domain.waterfall

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.drabenex.adserver.StandInAdServer
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.domain.core.errors.InstanceError
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.PrebidResult
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApiV2
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitalBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingMediationNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefaultV2
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Fills unless its "id" param contains "nofill"; "silent" never answers. Answers on the main looper. */
class TestNetwork : MediationNetwork, ClientBidderNetwork, ServerBidderNetwork {
    /**
     * Initialization always succeeds, so any partner using this class counts as started.
     */
    override suspend fun initialize(partner: InitPartner, application: Application, activityWeakReference: WeakReference<out Activity?>):
        Either<AdapterLoadError, Unit> = success(Unit)

    /**
     * Each adapter takes its outcome from the "id" param, which instance() sets to the instance
     * name. getValue throws if that param is absent.
     */
    override fun createInterstitialAdapter(params: Map<String, String>, application: Application, activityWeakReference: WeakReference<out Activity?>):
        Either<AdapterLoadError, InterstitialAdapter> = success(object : InterstitialAdapter() {
            override fun isReady() = true
            override fun onShowed(activity: Activity) {}
            override fun onDestroy() {}
            override fun onLoad() {
                val id = params.getValue("id")
                // Returning without calling the listener leaves the load pending, so only the
                // waterfall's load timeout can end it.
                if (id == "silent") return
                // Answers on a later main-looper turn, so results arrive only while a test pumps
                // the looper.
                Handler(Looper.getMainLooper()).post {
                    // The waterfall test expects this code 3 and "NO_FILL" back as
                    // InstanceError.LoadFailed(3, "NO_FILL").
                    if ("nofill" in id) loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(3, "NO_FILL"))
                    else loadListener?.onLoaded("creative-$id")
                }
            }
        })

    /** A slot whose bid id contains "late" answers after 2 s. */
    private fun bidder(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> = success(object : BidderAdapter {
        // Every bid is priced 2.5 and carries the slot id as its only param. The 2000 ms delay for
        // "late" slots is longer than the 300 set in the timeout test's InitParams.
        override suspend fun getBids(): Either<AdapterLoadError, BidNetwork> {
            if ("late" in config.bidSlot.bidID) delay(2000)
            return success(BidNetwork(mapOf("slot" to config.bidSlot.bidID), 2.5f, null))
        }
    })

    /**
     * All three ad formats share the same bidder rules.
     */
    override suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration) = bidder(config)
    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration) = bidder(config)
    override suspend fun createVideoBidderAdapter(config: BidderConfiguration) = bidder(config)
    /**
     * Server bidding contributes this fixed token, which the first test finds in the server
     * prebid's params.
     */
    override suspend fun createServerParams(): Either<AdapterLoadError, Map<String, String>> = success(mapOf("token" to "server-token"))
}

@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class WaterfallPrebidTest {
    private val adUnit = "unit-1"
    /**
     * The network class name used for every instance and partner here, so the reflecting provider
     * builds TestNetwork for each of them.
     */
    private val network = TestNetwork::class.java.name
    /**
     * A fresh server for each test instance, started in setUp and stopped in tearDown.
     */
    private val server = StandInAdServer()
    private val application: Application = RuntimeEnvironment.getApplication()
    /**
     * A started Robolectric activity, passed weakly because the adapter and bidder APIs take a
     * WeakReference.
     */
    private val activity = WeakReference<Activity?>(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val dispatchers = CoroutineDispatchers()
    /**
     * One caching provider per test, passed both to the adapter loader and to the bidder factory.
     */
    private val provider = CachingMediationNetworkWrapperProvider(ReflectingMediationNetworkProvider(), MediationNetworkWrapperFactory(dispatchers))
    private val logger = AdTypeLogger("Interstitial", "test")

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the block off the main thread while the main looper is pumped, as the SDK's callbacks need it. */
    private fun <T> run(block: suspend () -> T): T {
        // GlobalScope.async on IO keeps the block off the main thread. The loop pumps the main
        // looper every 5 ms so TestNetwork's posts are delivered, and it keeps going for as long
        // as the block runs.
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // getCompleted rethrows the block's exception if the block failed.
        return result.getCompleted()
    }

    private fun resolveWaterfall(): ResolveWaterfall {
        // Each call builds a new Retrofit client for the server's url, so the requests land where
        // the assertions read them.
        val api = Retrofit.Builder().baseUrl(server.url).addConverterFactory(GsonConverterFactory.create()).build()
            .create(WaterfallApiV2::class.java)
        val xifa = object : DeviceDTO.XIfaProvider { override suspend fun provide() = "x-ifa" }
        val repository = WaterfallRepositoryDefaultV2(AppDetails("app", "android", "0.62.0", "bundle", "1.0"), api, xifa)
        val loader = AdapterLoader("test", provider, dispatchers, application, activity, InterstitialLoadableFactory())
        // The shared StatsRepositoryDefault instance supplies the stats that the first test finds
        // in the request body.
        return ResolveWaterfall(adUnit, false, false, repository, loader, dispatchers, statsRepository = StatsRepositoryDefault.getInstance(), adTypeLogger = logger)
    }

    /**
     * The instance's "id" param equals its name, which drives TestNetwork's fill rules.
     */
    private fun instance(id: String, ecpm: Float) = StandInAdServer.Instance(id, network, ecpm).param("id", id)

    /**
     * Gives the partner one interstitial BidSlot per slot id under this test's ad unit. With the
     * default empty list, as for server-bidding partners, it has no slots.
     */
    private fun partner(id: String, mode: PartnerMode, slots: List<String> = emptyList()) =
        Partner(id, id, network, emptyMap(), mapOf(adUnit to slots.map { BidSlot(AdType.INTERSTITIAL, it, null) }), 5000, false, mode)

    /**
     * Reads partners and InitParams from SessionParamsRepositoryDefault, which is why each test
     * sets those fields first.
     */
    private fun getBids(parallel: Boolean = true) = GetBidsDefault.create(
        adUnit, SessionParamsRepositoryDefault, InterstitalBidderAdapterFactory(), provider,
        application = application, activityWeakReference = activity, parallelComputation = parallel, adTypeLogger = logger
    )

    @Test
    fun prebidsAndStatsReachTheWaterfallRequestAndTheBidderInstanceWins() {
        SessionParamsRepositoryDefault.initParams = InitParams(5000, 3000)
        SessionParamsRepositoryDefault.partners = listOf(
            partner("client", PartnerMode.CLIENT_BIDDING, listOf("slot-a")),
            partner("server", PartnerMode.SERVER_BIDDING)
        )
        // The only waterfall instance comes from the client partner's prebid with ecpm 0. The test
        // expects it to win at the bid's 2.5.
        server.addInstance(adUnit, "interstitial", instance("bidder", 0f).fromPrebid("client"))

        // getBids() builds the GetBids and the second () runs the auction. Its prebids then feed
        // the waterfall request.
        val bids = run { getBids()() }
        val result = run { resolveWaterfall()(AdType.INTERSTITIAL, bids.prebids, Segmentation()) }

        // The recorded waterfall request must carry both prebids in partner order. The client
        // prebid is priced 2.5 with a local_params_id in its params, and the server prebid carries
        // its token.
        val body = server.getRequests("/xmediator/waterfall").single().json()
        val prebids = body.getAsJsonArray("prebids").map { it.asJsonObject }
        assertEquals(listOf("client", "server"), prebids.map { it["id"].asString })
        assertEquals(2.5f, prebids[0]["ecpm"].asFloat)
        assertTrue(prebids[0]["params"].asJsonObject.has("local_params_id"))
        assertEquals("server-token", prebids[1]["params"].asJsonObject["token"].asString)
        assertTrue(body.has("stats"))
        val success = (result as Either.Success).value
        assertEquals(InstanceResult.Success::class, success.waterfallResult.instances.single()::class)
        assertEquals(2.5f, success.waterfallResult.instances.single().instance.ecpm)
        // Only the client slot yields a prebidding result, and its bidId is the slot id slot-a.
        val prebidResult = bids.toPrebiddingResult().results.single() as PrebidResult.SuccessResult
        assertEquals("slot-a", prebidResult.bidId)
    }

    @Test
    fun aBidderThatAnswersAfterTheAuctionTimeoutIsReportedAsTimeoutInEveryAuction() {
        // The second InitParams value is 300 and the late slot sleeps 2000 ms, so the late bid is
        // expected to come back as a timeout.
        SessionParamsRepositoryDefault.initParams = InitParams(5000, 300)
        SessionParamsRepositoryDefault.partners = listOf(partner("client", PartnerMode.CLIENT_BIDDING, listOf("fast", "late")))
        // Both parallel and sequential modes are checked. Each GetBids is run twice and must
        // report the same outcome both times.
        for (parallel in listOf(true, false)) {
            val getBids = getBids(parallel)
            repeat(2) {
                val results = run { getBids() }.clientBidResults
                // Results keep slot order even though the fast slot finishes first.
                assertEquals(listOf("fast", "late"), results.map { it.configuration.bidSlot.bidID })
                assertTrue(results[0].value is Either.Success)
                assertEquals(InstanceError.Timeout, (results[1].value as Either.Error).error)
            }
        }
    }

    @Test
    fun theWinnerIsPostedToTheNotificationUrl() {
        // Turns on notification recording on the server. The notification may arrive after the
        // waterfall returns, so the test waits for it below.
        server.notifications(true)
        server.addInstance(adUnit, "interstitial", instance("a-nofill", 5f))
        server.addInstance(adUnit, "interstitial", instance("b", 4f))

        run { resolveWaterfall()(AdType.INTERSTITIAL, emptyList(), Segmentation()) }

        // Waits with no deadline until a notification is recorded.
        while (server.notifications.isEmpty()) Thread.sleep(10)
        // Instance a-nofill at 5f fails to fill, so b at 4f is the winner reported.
        val winner = server.notifications.single().json()["winner_partner"].asJsonObject
        assertEquals("b", winner["name"].asString)
        assertEquals(4f, winner["ecpm"].asFloat)
    }

    @Test
    fun instancesAreTriedInOrderWithSkipsTimeoutsAndFailuresUntilTheFirstFill() {
        // Each instance is set up for one outcome: a skip with reason "capped", a no fill, no
        // answer within its loadTimeout(50), a skip for confidence_timeout, a fill, and one left
        // unused after the fill. The results are expected in the order the instances were added.
        server.confidenceTimeout(0, 50)
        server.addInstance(adUnit, "interstitial", instance("skipped", 9f).confidence(-1, "capped"))
        server.addInstance(adUnit, "interstitial", instance("nofill", 8f))
        server.addInstance(adUnit, "interstitial", instance("silent", 7f).loadTimeout(50))
        server.addInstance(adUnit, "interstitial", instance("low", 6f).confidence(40, null))
        server.addInstance(adUnit, "interstitial", instance("high", 5f).confidence(60, null))
        server.addInstance(adUnit, "interstitial", instance("after", 4f))

        val success = (run { resolveWaterfall()(AdType.INTERSTITIAL, emptyList(), Segmentation()) } as Either.Success).value

        val results = success.waterfallResult.instances
        assertEquals(listOf("skipped", "nofill", "silent", "low", "high", "after"), results.map { it.instance.name })
        assertEquals(InstanceError.Skipped("capped"), (results[0] as InstanceResult.Failure).cause)
        assertEquals(InstanceError.LoadFailed(3, "NO_FILL"), (results[1] as InstanceResult.Failure).cause)
        assertEquals(InstanceError.Timeout, (results[2] as InstanceResult.Failure).cause)
        assertEquals(InstanceError.Skipped("confidence_timeout"), (results[3] as InstanceResult.Failure).cause)
        assertEquals("creative-high", (results[4] as InstanceResult.Success).creativeId)
        assertTrue(results[5] is InstanceResult.Unused)
        assertEquals(3, success.waterfallResult.extras["waterfall_attempt_position"])
        assertTrue(success.adapter is InterstitialAdapter)
    }

    @Test
    fun aServerErrorFailsTheRequestAndNothingFillsWhenNoInstanceDoes() {
        // With a single no-fill instance the waterfall still succeeds, only without an adapter and
        // without an impression timeout.
        server.addInstance(adUnit, "interstitial", instance("nofill", 1f))
        val noFill = run { resolveWaterfall()(AdType.INTERSTITIAL, emptyList(), Segmentation()) }
        assertNull((noFill as Either.Success).value.adapter)
        assertNull(noFill.value.extras.impressionTimeout)

        // From here the same server answers waterfall requests with HTTP 500, which is expected to
        // surface as a Failure carrying HttpError("500 - null").
        server.waterfallStatus(500)
        val failure = run { resolveWaterfall()(AdType.INTERSTITIAL, emptyList(), Segmentation()) }
        assertEquals(ResolveWaterfallResult.Failure(HttpError("500 - null")), (failure as Either.Error).error)
    }
}
