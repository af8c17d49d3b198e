/*
 * Runs the load cycle of a banner ad. A load passes a state-machine check, fetches prebids on the
 * IO dispatcher, then resolves a waterfall. The result either inflates the winning adapter into
 * the view or reports no fill or a request failure to the listener. Each outcome drives timers.
 * With a retry policy, failures schedule backoff retries and fills schedule autorefresh from the
 * result's extras. Without one, autorefresh follows every waterfall at a fixed interval.
 * Coroutines launched here share one scope on the main dispatcher. destroy cancels that scope, and
 * pause and resume forward to each timer.
 */
package com.drabenex.xmediator.core.domain.banner

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.delivery.XMediatorSdkInstance
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.banner.states.BannerAction
import com.drabenex.xmediator.core.domain.banner.states.BannerStateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getImpressionTimeout
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Level.DEBUG
import com.drabenex.xmediator.core.utils.logging.Level.ERROR
import com.drabenex.xmediator.core.utils.logging.Level.INFO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.min

/**
 * This class represents a Banner.
 */
class Banner internal constructor(
    val adUnitId: String,
    internal val uuid: String,
    private val embeddableInflater: EmbeddableInflater,
    private val resolveWaterfall: ResolveWaterfallInterface,
    private val autorefreshTimer: Timer,
    private var autoRefreshTime: Long = TimeUnit.SECONDS.toMillis(30),
    private val bannerLifecycleHandler: BannerLifecycleHandler?,
    private val coroutineDispatchers: CoroutineDispatchers,
    internal val getBidsDefault: GetBidsDefault,
    private val retryLoad: RetryLoad?,
    private val bannerNativeImpressionEnabled: Boolean = XMediatorToggles.bannerNativeImpressionEnabled,
    private val adTypeLogger: AdTypeLogger,
) {

    /**
     * Forwards adapter show callbacks to the public listener and logs each one. It keeps the
     * waterfall result so impressions report which result served the ad.
     */
    inner class BannerAdapterListener(
        val waterfallResult: WaterfallResult,
    ) : AdapterShowListener {

        override fun onShowed() {
            log(DEBUG) { "Showed" }
            listener?.onShowed()
        }

        override fun onClicked() {
            log(DEBUG) { "Clicked" }
            listener?.onClicked()
        }

        override fun onDismissed() {
            log(DEBUG) { "Dismissed" }
            listener?.onDismissed()
        }

        /**
         * Besides the adapter, the impression timer in onWaterfallFill calls this for adapters
         * that are not network-impression aware.
         */
        override fun onNetworkImpression() {
            log(DEBUG) { "Impression" }
            listener?.onNetworkImpression(waterfallResult)

        }

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
        }
    }

    companion object {
        /**
         * This method creates a new banner for the given adUnitID and size.
         *
         * @param activity The activity instance.
         * @param adUnitId The ad unit id.
         * @param bannerSize The banner size.
         * @param test Whether this is a test ad.
         * @param verbose Enables verbose logging if required.
         * @return An instance of the [Banner].
         */
        @JvmStatic
        fun create(
            activity: Activity,
            adUnitId: String,
            bannerSize: BannerSize,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Banner {
            // create always passes the global XMediatorSdk.instance. internalCreate takes the
            // instance as a parameter instead.
            return internalCreate(
                activity = activity,
                adUnitId = adUnitId,
                bannerSize = bannerSize,
                test = test,
                verbose = verbose,
                xMediatorSdk = XMediatorSdk.instance,
            )
        }

        internal fun internalCreate(
            activity: Activity,
            adUnitId: String,
            bannerSize: BannerSize,
            test: Boolean,
            verbose: Boolean,
            xMediatorSdk: XMediatorSdkInstance,
        ): Banner {
            // The SDK's DI component builds the Banner, supplying the dependencies of the internal
            // constructor.
            return xMediatorSdk.requireDIComponent().createBanner(
                context = activity,
                adUnitId = adUnitId,
                bannerSize = bannerSize,
                test = test,
                verbose = verbose
            )
        }
    }

    /**
     * Every public action is checked against this machine. It gets notifyLoadErrorAlreadyUsed so
     * it can report a load on a used banner to the listener.
     */
    private val stateMachine = BannerStateMachine(
        notifyLoadErrorAlreadyUsed = ::notifyLoadErrorAlreadyUsed
    )

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope and its siblings.
     * The main dispatcher means launched bodies, including waterfall handling, run on the main
     * thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatchers.main)
    private var waterfallJob: Job? = null
    /**
     * Created only when a retry policy exists. As a child of the scope's context, it is cancelled
     * when the scope is.
     */
    private var retryTimer: Timer? = null
    /**
     * Created only when native impressions are toggled on, so every use is null-safe.
     */
    private var impressionTimer: Timer? = null

    // Delay for the next retry; null until a retry has been scheduled
    private var nextRetryDelay: Int? = null
    /**
     * Holds the last load's segmentation so retries and autorefresh reload with the same
     * parameters.
     */
    private var segmentation: Segmentation = Segmentation()

    var listener: BannerListener? = null

    internal var adapter: BannerAdapter? = null

    /**
     * @return the [View] on which the banner will show the ad. Provides access to the underlying view.
     */
    val view: View
        get() = embeddableInflater.view ?: run {
            throw IllegalStateException("Failed to get Banner view. Banner is already destroyed.")
        }

    internal val viewInternal: ViewVisibilityFrameLayout?
        get() = embeddableInflater.view

    init {
        createImpressionTimer()
        if (retryLoad != null) {
            retryTimer = Timer(SupervisorJob() + coroutineScope.coroutineContext, taskName = "Retry", adTypeLogger = adTypeLogger)
        }

        log {
            "Banner created for waterfall: $adUnitId , " +
                "lifecycleAware=${bannerLifecycleHandler != null})"
        }

        // Runs the lifecycle handler's setup inside the scope, so destroy's scope cancel also
        // covers it.
        coroutineScope.launch {
            bannerLifecycleHandler?.initialize(banner = this@Banner)
        }
    }

    internal val currentState: StateMachine.BaseState<BannerAction> get() = stateMachine.state

    private fun createImpressionTimer() {
        if (bannerNativeImpressionEnabled) {
            impressionTimer = Timer(
                coroutineContext = SupervisorJob() + coroutineScope.coroutineContext,
                interval = 50,
                taskName = "Impression",
                adTypeLogger = adTypeLogger
            )
        }
    }

    /**
     * Loads the ad from the networks, no segmentation parameters needed.
     * */
    @JvmOverloads
    fun load(segmentation: Segmentation = Segmentation()) {
        // Public loads are never retries, so each one resets the retry backoff.
        internalLoad(false, segmentation)
    }

    private fun internalLoad(
        isRetry: Boolean,
        segmentation: Segmentation,
    ) {
        log { "Loading waterfall" }

        // transition returns null when Load is not allowed in the current state. The method then
        // reports it through onInvalidTransition and returns before touching jobs or timers.
        with(stateMachine.stateMachine) {
            val action = BannerAction.Load
            val newState = state.transition(action)
            if (newState != null) {
                state = newState
            } else {
                onInvalidTransition(state, action)
                return
            }
        }

        // Cancel any running waterfall
        waterfallJob?.cancel()
        // Stopping the old waterfall and both timers first ensures only one load is in flight.
        // Without this, a stale timer could start a second load.
        autorefreshTimer.cancel()
        retryTimer?.cancel()

        // Retries keep the grown delay. Any other load restarts backoff from initialDelay.
        if (!isRetry) {
            nextRetryDelay = null
        }

        this.segmentation = segmentation

        waterfallJob = coroutineScope.launch {
            // Bids are gathered off the main thread. The rest of the block resumes on the scope's
            // main dispatcher.
            val prebidResult = withContext(coroutineDispatchers.IO) {
                bidsResult()
            }
            listener?.onPrebiddingFinished(prebiddingResult = prebidResult.toPrebiddingResult())
            val prebids = prebidResult.prebids
            log { "Calling RunWaterfall with prebids: $prebids" }
            onWaterfallResult(resolveWaterfall(AdType.BANNER, prebids, segmentation))
            // Without a retry policy, autorefresh is scheduled after every outcome, including no
            // fill and errors, using the current autoRefreshTime.
            if (retryLoad == null) {
                scheduleAutorefresh(autoRefreshTime)
            }
        }
    }

    private fun onWaterfallResult(resolveWaterfallResult: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        when {
            // A Success with an adapter counts as a fill. A Success without one is a no fill, and
            // an Error is a failed request.
            resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter != null -> {
                onWaterfallFill(resolveWaterfallResult.value)
                if (retryLoad != null) {
                    // With a retry policy, the refresh interval comes from the result's extras and
                    // replaces the stored field.
                    autoRefreshTime = resolveWaterfallResult.value.extras.autoRefresh
                    scheduleAutorefresh(autoRefreshTime)
                }
            }

            resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter == null -> {
                onWaterfallNoFill(resolveWaterfallResult)
                scheduleRetry()
            }

            resolveWaterfallResult is Either.Error -> {
                onWaterfallRequestFailed(resolveWaterfallResult)
                scheduleRetry()
            }
        }
    }

    private fun scheduleRetry() {
        retryLoad?.let { retry ->
            val delayToSchedule = nextRetryDelay ?: retry.initialDelay
            retryTimer?.schedule(delayToSchedule.toLong()) {
                nextRetryDelay = min(
                    (delayToSchedule * retry.multiplier).toInt(),
                    retry.maxDelay
                )
                internalLoad(true, segmentation)
            }
        }
    }

    private fun onWaterfallFill(resolveWaterfallResultSuccess: ResolveWaterfallResult.Success) {
        log(INFO, WaterfallFillLog(resolveWaterfallResultSuccess))
        with(stateMachine.stateMachine) {
            val action = BannerAction.Fill
            val newState = state.transition(action)
            if (newState != null) {
                state = newState
            } else {
                onInvalidTransition(state, action)
                return
            }
        }

        // Detaching the previous adapter's listener keeps callbacks from the replaced ad away from
        // the listener.
        this.adapter?.showListener = null

        // The waterfall adapter is cast to BannerAdapter. Any other type throws here.
        adapter = resolveWaterfallResultSuccess.adapter as BannerAdapter

        // Rendering continues even when the view is not shown. It is only logged.
        if (!view.isShown) {
            log { "Making rendering with banner gone. It is recommended to only load banners visible." }
        }
        embeddableInflater.inflate(adapter!!)

        listener?.onLoaded(resolveWaterfallResultSuccess.waterfallResult)
        // The show listener is attached after inflation and after onLoaded has been sent.
        adapter?.showListener = BannerAdapterListener(resolveWaterfallResultSuccess.waterfallResult)

        // After the impression timeout, this reports an impression. For adapters that do not
        // report their own network impressions, it also fires onNetworkImpression through the show
        // listener, which forwards it with the waterfall result.
        impressionTimer?.schedule(
            time = getImpressionTimeout(resolveWaterfallResultSuccess),
        ) {
            log(DEBUG) { "Native:onImpression" }
            listener?.onImpression(resolveWaterfallResultSuccess.waterfallResult)
            adapter?.let {
                if (!it.networkImpressionAware) {
                    it.showListener?.onNetworkImpression()
                }
            }
        }
    }

    private fun onWaterfallNoFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(level = INFO) { "onNoFill" }

        with(stateMachine.stateMachine) {
            val action = BannerAction.NoFill
            val newState = state.transition(action)
            if (newState != null) {
                state = newState
            } else {
                onInvalidTransition(state, action)
                return
            }
        }

        // No fill carries the waterfall result. A request failure carries only the HTTP error.
        listener?.onFailedToLoad(
            LoadError.NoFill(resolveWaterfallResult.value.waterfallResult)
        )
    }

    private fun onWaterfallRequestFailed(resolveWaterfallResult: Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log(level = INFO) { "onRequestFailed ${resolveWaterfallResult.error}" }

        with(stateMachine.stateMachine) {
            val action = BannerAction.RequestFailed
            val newState = state.transition(action)
            if (newState != null) {
                state = newState
            } else {
                onInvalidTransition(state, action)
                return
            }
        }

        listener?.onFailedToLoad(
            LoadError.RequestFailed(httpError = resolveWaterfallResult.error.httpError)
        )
    }

    private fun scheduleAutorefresh(autoRefreshTime: Long) {
        // The timer task captures this interval, so skipped refreshes in onAutoRefresh reuse it.
        autorefreshTimer.schedule(time = autoRefreshTime) {
            onAutoRefresh(autoRefreshTime)
        }
    }

    private fun onAutoRefresh(autoRefreshTime: Long) {
        // With a lifecycle handler, refresh proceeds regardless of visibility. Otherwise a hidden
        // view skips the load and re-arms the same interval. A hidden banner therefore rechecks
        // once per interval.
        if (bannerLifecycleHandler != null || view.isShown) {
            internalLoad(false, segmentation)
        } else {
            log { "Skipped autorefresh, since banner view is not shown. It is recommended to only load banners visible." }
            scheduleAutorefresh(autoRefreshTime)
        }
    }

    /**
     * Destroys the ad. It can no longer be used after calling this method.
     * */
    fun destroy() {
        log(DEBUG) { "destroy" }

        // The transition comes first, so a second destroy goes to onInvalidTransition and does no
        // cleanup.
        with(stateMachine.stateMachine) {
            val action = BannerAction.Destroy
            val newState = state.transition(action)
            if (newState != null) {
                state = newState
            } else {
                onInvalidTransition(state, action)
                return
            }
        }

        // Cancelling the scope stops the running waterfall and the timers built on its context.
        // autorefreshTimer is injected, so it is cancelled explicitly below.
        coroutineScope.cancel()
        embeddableInflater.destroy()
        adapter?.destroy()
        adapter = null
        autorefreshTimer.cancel()
        retryTimer?.cancel()
    }

    /**
     * pause and resume skip the state machine and only suspend or continue whichever timers exist.
     */
    internal fun pause() {
        log(DEBUG) { "pause" }

        autorefreshTimer.pause()
        impressionTimer?.pause()
        retryTimer?.pause()
    }

    internal fun resume() {
        log(DEBUG) { "resume" }

        autorefreshTimer.resume()
        impressionTimer?.resume()
        retryTimer?.resume()
    }

    /**
     * The state machine invokes this when a load targets a banner it treats as already used.
     */
    private fun notifyLoadErrorAlreadyUsed() {
        log(level = ERROR) { "attempted to load an already used Banner. Notifying listener" }
        listener?.onFailedToLoad(LoadError.AlreadyUsed)
    }


    /**
     * The message is a lambda, so the logger decides whether to build the string.
     */
    internal fun log(level: Level = INFO, message: () -> String) =
        adTypeLogger.log(level = level, message = message)
}
