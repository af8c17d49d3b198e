/*
 * Drives one interstitial from load through show to teardown. Each public call and each adapter
 * callback is passed to FullscreenStateMachine together with the block to run for it. The machine
 * is handed the notify methods that report a refused load or show. load fetches bids on the IO
 * dispatcher, reports them, resolves the waterfall and hands the result to onWaterfallResult,
 * which chooses fill, no fill or request failure. Show events from the adapter arrive through one
 * InterstitialAdapterListener, and tearDownAdapter releases the adapter after a failed show or a
 * destroy.
 */
package com.drabenex.xmediator.core.domain.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.delivery.XMediatorSdkInstance
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenAction
import com.drabenex.xmediator.core.domain.rewarded.states.FullscreenStateMachine
import com.drabenex.xmediator.core.domain.rewarded.states.LoadedState
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One interstitial ad slot, the counterpart of Rewarded without the reward: the same state
 * machine, load path and error reporting.
 */
class Interstitial internal constructor(
    val adUnitId: String,
    internal val uuid: String,
    private val resolveWaterfall: ResolveWaterfallInterface,
    dispatchers: CoroutineDispatchers,
    private val getBidsDefault: GetBidsDefault,
    private val adTypeLogger: AdTypeLogger,
) {

    /**
     * Set by the app; every call goes through a null check, so events that arrive before it is set
     * are dropped.
     */
    var listener: InterstitialListener? = null
    /**
     * Set only on fill and cleared by tearDownAdapter; show reads it.
     */
    internal var adapter: InterstitialAdapter? = null

    /**
     * The four methods handed in report a load or show that the machine turns down: already used,
     * not requested, or still loading.
     */
    private val stateMachine = FullscreenStateMachine(
        ::notifyLoadErrorAlreadyUsed,
        ::notifyShowErrorAlreadyUsed,
        ::notifyShowErrorNotRequested,
        ::notifyShowErrorLoading,
    )
    /**
     * Main-thread scope for the load coroutine and the listener calls; destroy and tearDownAdapter
     * cancel it, and once it is cancelled, later launches in it never run.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)
    /**
     * Only its context is used, as the dispatcher for bidding, and it is never cancelled here.
     */
    private val coroutineScopeIO = CoroutineScope(SupervisorJob() + dispatchers.IO)

    /**
     * One listener instance serves the adapter for both fill and show; it is built on first use.
     */
    private val adapterListener by lazy { InterstitialAdapterListener() }

    init {
        log { "Interstitial created for waterfall: $adUnitId" }
    }

    internal val currentState: StateMachine.BaseState<FullscreenAction>
        get() = stateMachine.state

    /**
     * True only in LoadedState; the adapter's own readiness is checked later, in show.
     */
    fun isReady(): Boolean {
        return currentState is LoadedState
    }

    /**
     * Gives Java a no-argument form, which loads with empty segmentation tags.
     */
    @JvmOverloads
    fun load(segmentation: Segmentation = Segmentation()) {
        log { "Called Interstitial#load()" }
        stateMachine.handle(FullscreenAction.Load) {
            coroutineScope.launch {
                // Bidding runs on the IO dispatcher, and the coroutine resumes on main with its
                // result.
                val prebiddingResult = withContext(coroutineScopeIO.coroutineContext) {
                    log { "Called Interstitial#bidding" }
                    getBidsDefault()
                }

                // The listener hears the bids before the load outcome, as LoadListener expects.
                listener?.onPrebiddingFinished(prebiddingResult.toPrebiddingResult())

                // The waterfall gets the bids just fetched and this load's segmentation.
                onWaterfallResult(
                    resolveWaterfall(
                        AdType.INTERSTITIAL,
                        prebiddingResult.prebids,
                        segmentation,
                    )
                )
            }
        }
    }

    fun show(activity: Activity) {
        log { "Called Interstitial#show()" }
        stateMachine.handle(FullscreenAction.Show) {
            // Only an adapter that reports not ready takes this path; with no adapter, the
            // comparison gives null and the calls below are skipped.
            if (adapter?.isReady() == false) {
                notifyNoLongerAvailable()
                // This bare return leaves show itself, which the language allows only because
                // handle takes its block inline.
                return
            }

            // Set again before showing, because onDismissed clears it.
            adapter?.setShowListener(adapterListener)
            adapter?.show(activity)
        }
    }

    private fun notifyNoLongerAvailable() {
        // Routed through the machine as FailedToShow; inside the block, the app hears
        // NoLongerAvailable before the adapter is torn down.
        stateMachine.handle(FullscreenAction.FailedToShow) {
            listener?.onFailedToShow(ShowError.NoLongerAvailable)
            tearDownAdapter()
        }
    }

    fun destroy() {
        log { "Called Interstitial#destroy()" }
        stateMachine.handle(FullscreenAction.Destroy) {
            // Stops a load still running in the main scope; tearDownAdapter cancels the scope
            // again, which has no further effect.
            coroutineScope.cancel()
            tearDownAdapter()
        }
    }

    private fun onWaterfallResult(
        resolveWaterfallResult: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>
    ) {
        // The three branches cover every case: Success with an adapter, Success without one, and
        // Error.
        when {
            resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter != null -> {
                onWaterfallFill(resolveWaterfallResult)
            }

            resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter == null -> {
                onWaterfallNoFill(resolveWaterfallResult)
            }

            resolveWaterfallResult is Either.Error -> onWaterfallRequestFailed(resolveWaterfallResult)
        }
    }

    private fun onWaterfallFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log {
            "Interstitial Loaded - Network: ${resolveWaterfallResult.getNetworkName()}"
        }
        stateMachine.handle(FullscreenAction.Fill) {
            // The cast throws ClassCastException if the filled adapter is not an
            // InterstitialAdapter.
            adapter = resolveWaterfallResult.value
                .adapter as InterstitialAdapter

            listener?.onLoaded(resolveWaterfallResult.value.waterfallResult)

            // Registered at fill, so the adapter's show events reach adapterListener.
            adapter?.setShowListener(adapterListener)
        }
    }

    private fun onWaterfallNoFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log { "Interstitial No Fill" }
        stateMachine.handle(FullscreenAction.NoFill) {
            // A no fill still carries the waterfall result, so the app can see which classes were
            // tried.
            listener?.onFailedToLoad(LoadError.NoFill(resolveWaterfallResult.value.waterfallResult))
        }
    }

    private fun onWaterfallRequestFailed(resolveWaterfallResult: Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log {
            "Interstitial Request Failed - Http error: ${resolveWaterfallResult.error.httpError.message}"
        }
        stateMachine.handle(FullscreenAction.RequestFailed) {
            // The app gets the HTTP error behind the failed waterfall request.
            listener?.onFailedToLoad(LoadError.RequestFailed(resolveWaterfallResult.error.httpError))
        }
    }

    private fun notifyLoadErrorAlreadyUsed() {
        log(Level.ERROR) { "Cannot perform load. Interstitial already used." }
        listener?.onFailedToLoad(LoadError.AlreadyUsed)
    }

    private fun notifyShowErrorAlreadyUsed() {
        log(Level.ERROR) { "Cannot perform show. Interstitial already used." }
        listener?.onFailedToShow(ShowError.AlreadyUsed)
    }

    /**
     * For example, adapter code 3 with no error name logs "Interstitial show failed. Adapter code
     * 3." and passes ShowFailed(3, null) to the app.
     */
    private fun notifyShowErrorShowFailed(adapterShowError: AdapterShowError.ShowFailed) {
        log(Level.ERROR) {
            buildString {
                append("Interstitial show failed.")
                adapterShowError.adapterCode?.let { append(" Adapter code $it.") }
                adapterShowError.errorName?.let { append(" Adapter error name $it.") }
            }
        }
        listener?.onFailedToShow(ShowError.ShowFailed(adapterShowError.adapterCode, adapterShowError.errorName))
    }

    private fun notifyShowErrorNotRequested() {
        log(Level.ERROR) { "Cannot perform show. Interstitial not requested." }
        listener?.onFailedToShow(ShowError.NotRequested)
    }

    private fun notifyShowErrorLoading() {
        log(Level.ERROR) { "Cannot perform show. Interstitial is loading." }
        listener?.onFailedToShow(ShowError.Loading)
    }

    private fun tearDownAdapter() {
        // Cancelling the main scope stops any load in flight, and later launches in it never run.
        coroutineScope.cancel()
        // The listeners are cleared before destroy, so any callback the adapter makes through them
        // afterwards reaches nothing.
        adapter?.loadListener = null
        adapter?.setShowListener(null)
        adapter?.destroy()
        adapter = null
    }

    companion object {
        /**
         * The public entry point; internalCreate takes the SDK instance as a parameter, so an
         * instance other than the global one can be passed in.
         */
        @JvmStatic
        fun create(
            activity: Activity,
            adUnitId: String,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Interstitial = internalCreate(activity, adUnitId, test, verbose, XMediatorSdk.instance)

        /**
         * The SDK's DI component builds the Interstitial and supplies its waterfall, bidding,
         * dispatchers and logger.
         */
        internal fun internalCreate(
            activity: Activity,
            adUnitId: String,
            test: Boolean,
            verbose: Boolean,
            xMediatorSdk: XMediatorSdkInstance,
        ): Interstitial = xMediatorSdk.requireDIComponent()
            .createInterstitial(activity, adUnitId, test, verbose)
    }

    /**
     * The message is a lambda, so the logger can skip building it.
     */
    private fun log(level: Level = Level.INFO, message: () -> String) {
        adTypeLogger.log(level, message)
    }

    /**
     * Declared inner, so it can reach this Interstitial's state machine, listener and adapter.
     */
    private inner class InterstitialAdapterListener : AdapterShowListener {

        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            log { "Received showListener#onFailedToShow" }
            stateMachine.handle(FullscreenAction.FailedToShow) {
                // Any other AdapterShowError tears down the adapter without telling the app.
                if (adapterShowError is AdapterShowError.ShowFailed) {
                    notifyShowErrorShowFailed(adapterShowError)
                }

                tearDownAdapter()
            }
        }

        override fun onShowed() {
            log { "Received showListener#onShowed" }
            listener?.onShowed()
        }

        /**
         * Only logged; the app hears no separate impression event.
         */
        override fun onNetworkImpression() {
            log { "Received showListener#onNetworkImpression" }
        }

        override fun onClicked() {
            log { "Received showListener#onClicked" }
            listener?.onClicked()
        }

        override fun onDismissed() {
            log { "Received showListener#onDismissed" }
            // A dismiss detaches the listeners but keeps the adapter; only destroy or a failed
            // show releases it.
            stateMachine.handle(FullscreenAction.Dismissed) {
                listener?.onDismissed()
                adapter?.loadListener = null
                adapter?.setShowListener(null)
            }
        }
    }
}
