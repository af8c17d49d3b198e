/*
 * Runs one rewarded ad from load to dismissal. load() fetches prebids on the IO dispatcher,
 * reports them, then resolves a waterfall whose result is sorted into fill, no-fill or request
 * failure. Every public call and most adapter callbacks go to FullscreenStateMachine.handle as an
 * action together with the work for it, and the four notify callbacks passed at construction
 * report actions the machine refuses. A filled adapter is kept in a mutable field and wired to one
 * inner listener for show and reward events. It is torn down on show failure or destroy, while
 * outcomes reach the public listener.
 */
package com.drabenex.xmediator.core.domain.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.delivery.XMediatorSdkInstance
import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.rewarded.listeners.RewardedListener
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
 * The constructor is internal, so outside callers obtain instances through the companion's create,
 * which builds them through the SDK's DI component.
 */
class Rewarded internal constructor(
    val adUnitId: String,
    internal val uuid: String,
    private val resolveWaterfall: ResolveWaterfallInterface,
    dispatchers: CoroutineDispatchers,
    private val getBidsDefault: GetBidsDefault,
    private val adTypeLogger: AdTypeLogger,
) {

    /**
     * Every notification uses a safe call, so events raised while no listener is set are dropped
     * and not queued.
     */
    var listener: RewardedListener? = null
    /**
     * Assigned only in onWaterfallFill and reset to null by tearDownAdapter.
     */
    internal var adapter: RewardedAdapter? = null

    /**
     * Each callback logs an error and sends the matching LoadError or ShowError to the listener:
     * AlreadyUsed for load, and AlreadyUsed, NotRequested or Loading for show.
     */
    private val stateMachine = FullscreenStateMachine(
        ::notifyLoadErrorAlreadyUsed,
        ::notifyShowErrorAlreadyUsed,
        ::notifyShowErrorNotRequested,
        ::notifyShowErrorLoading,
    )
    /**
     * Both scopes use a SupervisorJob, so one failed child does not cancel the other coroutines in
     * the same scope. The main scope hosts the load coroutine, so listener calls and state
     * transitions happen on the main dispatcher.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)
    private val coroutineScopeIO = CoroutineScope(SupervisorJob() + dispatchers.IO)

    /**
     * One lazily created instance serves as both show and reward listener, so detaching it by
     * passing null affects both roles.
     */
    private val adapterListener by lazy { RewardedAdapterListener() }

    init {
        log { "Rewarded created for waterfall: $adUnitId" }
    }

    internal val currentState: StateMachine.BaseState<FullscreenAction>
        get() = stateMachine.state

    /**
     * Only the state is checked here; the adapter's own readiness is checked later, in show().
     */
    fun isReady(): Boolean {
        return currentState is LoadedState
    }

    @JvmOverloads
    fun load(segmentation: Segmentation = Segmentation()) {
        log { "Called Rewarded#load()" }
        stateMachine.handle(FullscreenAction.Load) {
            coroutineScope.launch {
                // The caller's coroutine suspends on the main dispatcher until bidding finishes on
                // IO, so getBidsDefault never runs on the main thread.
                val prebiddingResult = withContext(coroutineScopeIO.coroutineContext) {
                    log { "Called Rewarded#bidding" }
                    getBidsDefault()
                }

                // Prebidding results reach the listener before the waterfall is resolved, whatever
                // the waterfall outcome is.
                listener?.onPrebiddingFinished(prebiddingResult.toPrebiddingResult())

                onWaterfallResult(
                    resolveWaterfall(
                        AdType.REWARDED,
                        prebiddingResult.prebids,
                        segmentation,
                    )
                )
            }
        }
    }

    fun show(activity: Activity) {
        log { "Called Rewarded#show()" }
        stateMachine.handle(FullscreenAction.Show) {
            // With a null adapter, isReady() yields null and null == false is false, so the check
            // passes and the safe calls below do nothing.
            if (adapter?.isReady() == false) {
                notifyNoLongerAvailable()
                // The return leaves show() itself, which relies on handle being inline.
                return
            }

            // The show listener is set again because onDismissed clears it after an earlier show.
            adapter?.setShowListener(adapterListener)
            adapter?.show(activity)
        }
    }

    private fun notifyNoLongerAvailable() {
        // This takes the same FailedToShow path as an adapter-reported failure, so the adapter is
        // destroyed and dropped.
        stateMachine.handle(FullscreenAction.FailedToShow) {
            listener?.onFailedToShow(ShowError.NoLongerAvailable)
            tearDownAdapter()
        }
    }

    fun destroy() {
        log { "Called Rewarded#destroy()" }
        stateMachine.handle(FullscreenAction.Destroy) {
            coroutineScope.cancel()
            tearDownAdapter()
        }
    }

    private fun onWaterfallResult(
        resolveWaterfallResult: Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>
    ) {
        // A Success with an adapter is a fill, a Success without one is a no-fill, and an Error is
        // a failed request.
        when {
            // A Success with a null adapter means no fill.
            resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter != null -> {
                onWaterfallFill(
                    resolveWaterfallResult
                )
            }

            resolveWaterfallResult is Either.Success && resolveWaterfallResult.value.adapter == null -> {
                onWaterfallNoFill(
                    resolveWaterfallResult
                )
            }

            resolveWaterfallResult is Either.Error -> onWaterfallRequestFailed(
                resolveWaterfallResult
            )
        }
    }

    private fun onWaterfallFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log {
            "Rewarded Loaded - Network: ${resolveWaterfallResult.getNetworkName()}"
        }
        stateMachine.handle(FullscreenAction.Fill) {
            // The cast throws ClassCastException if the waterfall returns an adapter that is not a
            // RewardedAdapter.
            adapter = resolveWaterfallResult.value
                .adapter as RewardedAdapter

            listener?.onLoaded(resolveWaterfallResult.value.waterfallResult)

            // The listeners are attached at fill time, so show and reward events are routed here
            // once show() is called.
            adapter?.setShowListener(adapterListener)
            adapter?.setRewardListener(adapterListener)
        }
    }

    private fun onWaterfallNoFill(resolveWaterfallResult: Either.Success<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log { "Rewarded No Fill" }
        stateMachine.handle(FullscreenAction.NoFill) {
            listener?.onFailedToLoad(LoadError.NoFill(resolveWaterfallResult.value.waterfallResult))
        }
    }

    private fun onWaterfallRequestFailed(resolveWaterfallResult: Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>) {
        log {
            "Rewarded Request Failed - Http error: ${resolveWaterfallResult.error.httpError.message}"
        }
        stateMachine.handle(FullscreenAction.RequestFailed) {
            listener?.onFailedToLoad(LoadError.RequestFailed(resolveWaterfallResult.error.httpError))
        }
    }

    private fun notifyLoadErrorAlreadyUsed() {
        log(Level.ERROR) {
            "Cannot perform load. Rewarded already used."
        }
        listener?.onFailedToLoad(LoadError.AlreadyUsed)
    }

    private fun notifyShowErrorAlreadyUsed() {
        log(Level.ERROR) {
            "Cannot perform show. Rewarded already used."
        }
        listener?.onFailedToShow(ShowError.AlreadyUsed)
    }

    /**
     * Only the parts that are present are added to the log. For example, code 3 with a null name
     * gives "Rewarded show failed. Adapter code 3."
     */
    private fun notifyShowErrorShowFailed(adapterShowError: AdapterShowError.ShowFailed) {
        log(Level.ERROR) {
            buildString {
                append("Rewarded show failed.")
                adapterShowError.adapterCode?.let { append(" Adapter code $it.") }
                adapterShowError.errorName?.let { append(" Adapter error name $it.") }
            }
        }
        // Destructuring takes the first two components of ShowFailed in declaration order, so this
        // depends on that order.
        val (adapterCode, errorName) = adapterShowError
        listener?.onFailedToShow(
            ShowError.ShowFailed(
                adapterCode,
                errorName
            )
        )
    }

    private fun notifyShowErrorNotRequested() {
        log(Level.ERROR) {
            "Cannot perform show. Rewarded not requested."
        }
        listener?.onFailedToShow(ShowError.NotRequested)
    }

    private fun notifyShowErrorLoading() {
        log(Level.ERROR) {
            "Cannot perform show. Rewarded is loading."
        }
        listener?.onFailedToShow(ShowError.Loading)
    }

    /**
     * Listeners are detached before destroy() so late adapter callbacks cannot reach this object.
     * Cancelling the main scope also stops any load coroutine still waiting for bids or the
     * waterfall.
     */
    private fun tearDownAdapter() {
        coroutineScope.cancel()
        adapter?.loadListener = null
        adapter?.setShowListener(null)
        adapter?.setRewardListener(null)
        adapter?.destroy()
        adapter = null
    }

    companion object {
        @JvmStatic
        fun create(
            activity: Activity,
            adUnitId: String,
            test: Boolean = false,
            verbose: Boolean = false,
        ): Rewarded = internalCreate(activity, adUnitId, test, verbose, XMediatorSdk.instance)

        /**
         * Takes the SDK instance as a parameter instead of reading the global, so callers inside
         * the module can supply their own.
         */
        internal fun internalCreate(
            activity: Activity,
            adUnitId: String,
            test: Boolean,
            verbose: Boolean,
            xMediatorSdk: XMediatorSdkInstance,
        ): Rewarded = xMediatorSdk.requireDIComponent()
            .createRewarded(activity, adUnitId, test, verbose)
    }

    /**
     * The message is a lambda, so the string is built only if the logger evaluates it.
     */
    private fun log(level: Level = Level.INFO, message: () -> String) {
        adTypeLogger.log(level, message)
    }

    /**
     * As an inner class, it reads and changes the outer adapter, listener and state machine.
     */
    private inner class RewardedAdapterListener : AdapterShowListener, RewardListener {

        /**
         * Only ShowFailed errors are reported with details; other AdapterShowError kinds tear down
         * without calling the listener.
         */
        override fun onFailedToShow(adapterShowError: AdapterShowError) {
            log { "Received showListener#onFailedToShow" }
            stateMachine.handle(FullscreenAction.FailedToShow) {
                if (adapterShowError is AdapterShowError.ShowFailed) {
                    notifyShowErrorShowFailed(adapterShowError)
                }

                tearDownAdapter()
            }
        }

        /**
         * This goes straight to the listener without passing through the state machine.
         */
        override fun onShowed() {
            log { "Received showListener#onShowed" }
            listener?.onShowed()
        }

        /**
         * Network impressions are logged but not forwarded.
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
            // Dismissal detaches the load and show listeners but keeps the reward listener and the
            // adapter itself. The adapter is released only by destroy().
            stateMachine.handle(FullscreenAction.Dismissed) {
                listener?.onDismissed()
                adapter?.loadListener = null
                adapter?.setShowListener(null)
            }
        }

        /**
         * The reward is forwarded without a state check, so it reaches the listener in whatever
         * state the machine is in.
         */
        override fun onEarnReward() {
            log { "Received rewardListener#onEarnReward" }
            listener?.onEarnedReward()
        }
    }
}
