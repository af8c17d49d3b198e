/*
 * Builds and wires the SDK's ad objects for a single app. The constructor fixes the app details
 * and sets up the shared pieces: one Retrofit client for the initialization and waterfall APIs,
 * one caching provider of mediation network wrappers, and the two repositories. The create methods
 * then build a banner, interstitial or rewarded object from these. Each ad object gets its own
 * random short id and logger, plus its own waterfall resolver and bid fetcher. Every object that
 * this component creates shares the same network wrapper cache, repositories and dispatchers.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerLifecycleHandler
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflater
import com.drabenex.xmediator.core.domain.banner.EmbeddableInflaterDefault
import com.drabenex.xmediator.core.domain.banner.Timer
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.InitializeV2
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.rewarded.Rewarded
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.BannerLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.InterstitialLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.LoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.RewardedLoadableFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.infrastructure.api.InitializationApiV2
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApiV2
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDTO
import com.drabenex.xmediator.core.infrastructure.prebid.BannerBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitalBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.DataStoreXIfaProvider
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingMediationNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefaultV2
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallRepositoryDefaultV2
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.short
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the long-lived dependencies for one SDK session and acts as the factory for initialization
 * and ad objects. The constructor makes no network call; the clients it builds are used only by
 * the objects handed out later.
 */
internal class DIComponent(
    applicationContext: Context,
    appId: String,
    clientVersion: String,
    appUserId: String,
    okHttpClient: OkHttpClient,
    adUnitIds: Set<String>,
) {

    private val bundleId = applicationContext.packageName

    /**
     * The version name comes from the package manager and can be null, which `orEmpty` turns into
     * "". Any exception, such as a missing package entry, also gives "", so building the component
     * never fails here.
     */
    private val appVersion = try {
        applicationContext.packageManager.getPackageInfo(bundleId, 0).versionName.orEmpty()
    } catch (e: Exception) {
        ""
    }

    private val appDetails = AppDetails(
        appId = appId,
        platform = "android",
        sdkVersion = "0.62.0",
        bundleId = bundleId,
        appVersion = appVersion,
        clientVersion = clientVersion,
        appUserId = appUserId,
        adUnitIds = adUnitIds
    )

    private val coroutineDispatchers = CoroutineDispatchers()

    /**
     * One instance serves every ad object and bidder built here. Wrappers the factory creates are
     * therefore reused across ad units instead of being made again for each one.
     */
    private val cachingMediationNetworkWrapperProvider =
        CachingMediationNetworkWrapperProvider(
            ReflectingMediationNetworkProvider(),
            MediationNetworkWrapperFactory(coroutineDispatchers)
        )

    /**
     * The host is read once, when the component is built, so a later change in `HostSupplier` has
     * no effect on this client. Retrofit throws if the base URL's path does not end in a slash.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(HostSupplier.getHost())
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()

    /**
     * Both APIs share this Retrofit instance, and with it the caller's OkHttpClient and the Gson
     * conversion of request and response bodies.
     */
    private val initializationApiV2: InitializationApiV2 =
        retrofit.create(InitializationApiV2::class.java)

    private val waterfallApiV2: WaterfallApiV2 =
        retrofit.create(WaterfallApiV2::class.java)

    /**
     * The two repositories below take this value as an argument when the component is built. That
     * reads the lazy property at once, so the provider is in fact created during construction.
     */
    private val xIfaProvider: DeviceDTO.XIfaProvider by lazy {
        DataStoreXIfaProvider(applicationContext.dataStore)
    }

    private val initializationRepositoryV2 =
        InitializationRepositoryDefaultV2(appDetails, initializationApiV2, xIfaProvider)

    private val waterfallRepository: WaterfallRepository =
        WaterfallRepositoryDefaultV2(appDetails, waterfallApiV2, xIfaProvider)

    /**
     * The Activity is held only through a WeakReference, so the initializer does not keep it
     * reachable. The Application is taken from the Activity and held strongly.
     */
    fun createInitializeV2(activity: Activity): InitializeV2 =
        InitializeV2(
            mediationNetworkWrapperProvider = cachingMediationNetworkWrapperProvider,
            initializationRepositoryV2 = initializationRepositoryV2,
            application = activity.application,
            activityWeakReference = WeakReference(activity)
        )

    /**
     * Gives the banner three things: an inflater for views of the requested size, a waterfall
     * resolver, and an autorefresh timer. The timer runs on a scope that belongs to this banner
     * alone.
     */
    fun createBanner(
        context: Context,
        adUnitId: String,
        bannerSize: BannerSize,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Banner {
        // The Application always comes from `applicationContext`. Only the Activity reference
        // depends on what the caller passed.
        val appContext = context.applicationContext
        // If the application context is not an `Application`, `error` throws an
        // `IllegalStateException`, and no banner is created.
        val application = appContext as? Application
            ?: error("XMediator Banner context must be an Activity or Application!")
        // For a non-Activity context the cast yields null, so the banner gets a WeakReference that
        // holds null rather than no reference at all.
        val activityWeakReference = WeakReference(context as? Activity)
        val shortId = UUID.randomUUID().short()
        val adTypeLogger = AdTypeLogger("Banner", shortId)

        // A null `retryLoad` is what the banner receives when the exponential backoff toggle is
        // set.
        val retryLoad =
            if (XMediatorToggles.bannerExponentialBackoffDisabled) null
            else SessionParamsRepositoryDefault.retryLoad

        val embeddableInflater: EmbeddableInflater =
            EmbeddableInflaterDefault(appContext, bannerSize)

        val resolveWaterfallInterface: ResolveWaterfallInterface = createResolveWaterfall(adUnitId, shortId, test, verbose, application, activityWeakReference, BannerLoadableFactory(bannerSize), bannerSize, adTypeLogger)

        // `SupervisorJob` keeps one failing child coroutine from cancelling the rest. The job is
        // made fresh here, so cancelling it affects only this banner's timer.
        val parentJob = SupervisorJob()
        val scope = parentJob + coroutineDispatchers.main

        val timer = Timer(scope, taskName = "Autorefresh", adTypeLogger = adTypeLogger)

        val defaultLifeCycleHandler = BannerLifecycleHandler()

        // This size is used only for the bidder adapters. The inflater and the waterfall still
        // receive the size the caller asked for. For example, with `bannerAppBiddersize` false, a
        // request for a size other than `Phone` renders at the requested size but bids as `Phone`.
        val size = getBannerSize(bannerSize)
        val getBidsDefault: GetBidsDefault = createGetBidsDefault(adUnitId, BannerBidderAdapterFactory(size), application, activityWeakReference, adTypeLogger)

        return Banner(
            adUnitId,
            shortId,
            embeddableInflater,
            resolveWaterfallInterface,
            timer,
            bannerLifecycleHandler = defaultLifeCycleHandler,
            coroutineDispatchers = coroutineDispatchers,
            getBidsDefault = getBidsDefault,
            retryLoad = retryLoad,
            adTypeLogger = adTypeLogger
        )
    }

    /**
     * Follows the same steps as `createBanner`, without the inflater, timer, lifecycle handler and
     * retry setting. It also passes no banner size to the waterfall resolver.
     */
    fun createInterstitial(
        context: Context,
        adUnitId: String,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Interstitial {
        val appContext = context.applicationContext
        val application = appContext as? Application
            ?: error("XMediator Banner context must be an Activity or Application!")
        val activityWeakReference = WeakReference(context as? Activity)
        val shortId = UUID.randomUUID().short()
        val adTypeLogger = AdTypeLogger(type = "Interstitial", id = shortId)
        return Interstitial(
            adUnitId,
            shortId,
            resolveWaterfall = createResolveWaterfall(adUnitId, shortId, test, verbose, application, activityWeakReference, InterstitialLoadableFactory(), adTypeLogger = adTypeLogger),
            dispatchers = coroutineDispatchers,
            getBidsDefault = createGetBidsDefault(adUnitId, InterstitalBidderAdapterFactory(), application, activityWeakReference, adTypeLogger),
            adTypeLogger = adTypeLogger,

        )
    }

    /**
     * Built the same way as `createInterstitial`. Only the loadable factory, the bidder factory
     * and the logger type differ.
     */
    fun createRewarded(
        context: Context,
        adUnitId: String,
        test: Boolean = false,
        verbose: Boolean = false
    ): Rewarded {
        val appContext = context.applicationContext
        val application = appContext as? Application
            ?: error("XMediator Banner context must be an Activity or Application!")
        val activityWeakReference = WeakReference(context as? Activity)
        val shortId = UUID.randomUUID().short()
        val adTypeLogger: AdTypeLogger = AdTypeLogger(type = "Rewarded", id = shortId)
        return Rewarded(
            adUnitId,
            shortId,
            resolveWaterfall = createResolveWaterfall(adUnitId, shortId, test, verbose, application, activityWeakReference, RewardedLoadableFactory(), adTypeLogger = adTypeLogger),
            dispatchers = coroutineDispatchers,
            getBidsDefault = createGetBidsDefault(adUnitId, RewardedBidderAdapterFactory(), application, activityWeakReference, adTypeLogger),
            adTypeLogger = adTypeLogger,
        )
    }

    /**
     * A new `AdapterLoader` is made for each ad object and tagged with that object's short id. The
     * waterfall repository, the stats singleton and the wrapper cache are shared across objects.
     * `bannerSize` stays null for full-screen formats.
     */
    private fun createResolveWaterfall(
        adUnitId: String,
        uuid: String,
        test: Boolean,
        verbose: Boolean,
        application: Application,
        activityWeakReference: WeakReference<Activity?>,
        loadableFactory: LoadableFactory,
        bannerSize: BannerSize? = null,
        adTypeLogger: AdTypeLogger
    ): ResolveWaterfall =
        ResolveWaterfall(
            adUnitId = adUnitId,
            test = test,
            verbose = verbose,
            repository = waterfallRepository,
            adapterLoader = AdapterLoader(uuid, cachingMediationNetworkWrapperProvider, coroutineDispatchers, application, activityWeakReference, loadableFactory = loadableFactory),
            dispatchers = coroutineDispatchers,
            statsRepository = StatsRepositoryDefault.getInstance(),
            bannerSize = bannerSize,
            adTypeLogger = adTypeLogger
        )

    /**
     * Passes the `SessionParamsRepositoryDefault` object itself, so every bid fetcher reads the
     * same session parameters. Only the bidder adapter factory depends on the ad format.
     */
    private fun createGetBidsDefault(adUnitId: String,
                                     bidderAdapterFactory: BidderAdapterFactory,
                                     application: Application,
                                     activityWeakReference: WeakReference<Activity?>,
                                     adTypeLogger: AdTypeLogger): GetBidsDefault =
        GetBidsDefault.create(
            adUnitId,
            SessionParamsRepositoryDefault,
            bidderAdapterFactory,
            cachingMediationNetworkWrapperProvider,
            application = application,
            activityWeakReference = activityWeakReference,
            adTypeLogger = adTypeLogger
        )

    /**
     * The toggle decides which size the bidders see. When it is false, every banner bids as
     * `Phone`; when it is true, the size passes through unchanged.
     */
    private fun getBannerSize(bannerSize: BannerSize): BannerSize =
        if (!XMediatorToggles.bannerAppBiddersize)
            BannerSize.Phone
        else
            bannerSize

}
