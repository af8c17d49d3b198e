/*
 * Abstract base for a fullscreen ad that loads an adapter through a waterfall and then presents
 * it, with the steps guarded by a state machine. Each public call and each callback first applies
 * a Transition to currentState, and an InvalidStateException aborts that step, which is then
 * logged or reported to the listener. load() resolves the waterfall in a coroutine and sends the
 * result to a fill, no-fill or request-failed handler. A fill stores the adapter and report and
 * attaches the subclass's present listener. present() and destroy() then use that stored adapter,
 * and tearDownAdapter() detaches and releases it.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen

import android.app.Activity
import androidx.annotation.VisibleForTesting
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.Level
import com.drabenex.xmediator.core.domain.interstitial.PrebidResponse
import com.drabenex.xmediator.core.domain.interstitial.listeners.PresentListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterPresentError
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.domainV2.fullscreen.errors.FullscreenLoadError
import com.drabenex.xmediator.core.domainV2.fullscreen.errors.FullscreenPresentError
import com.drabenex.xmediator.core.domainV2.fullscreen.listeners.FullscreenListener
import com.drabenex.xmediator.core.domainV2.fullscreen.states.IdleState
import com.drabenex.xmediator.core.domainV2.fullscreen.states.InvalidStateException
import com.drabenex.xmediator.core.domainV2.fullscreen.states.State
import com.drabenex.xmediator.core.domainV2.fullscreen.states.Transition
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorLogger
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Subclasses supply setAdapter, setAdapterListener and a FullscreenAdapterListener; the base class
 * drives load, present and destroy.
 */
abstract class Fullscreen(
    private val adunitId: String,
    private val resolveWaterfall: ResolveWaterfallInterface,
    dispatchers: CoroutineDispatchers,
    private val logTag: String = "Fullscreen"
) {

    /**
     * Short random id, handed to the waterfall resolver in init and put in every log line, so the
     * logs of separate instances can be told apart.
     */
    private val uuid: String = UUID.randomUUID().short()
    /**
     * Because of the SupervisorJob, a failed child coroutine does not cancel the scope; destroy()
     * cancels the scope as a whole.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.main)

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var fullscreenListener: FullscreenListener? = null

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var adapter: InterstitialAdapter? = null

    /**
     * Set on fill and on no-fill but not on request failure, and never cleared, so it can still
     * hold the report of an earlier load.
     */
    var waterfallReport: WaterfallReport? = null

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var currentState: State = IdleState()

    init {
        this.resolveWaterfall.setUuid(uuid)
        log { "Fullscreen created for waterfall: $adunitId" }
    }

    fun setListener(listener: FullscreenListener?) {
        fullscreenListener = listener
    }

    fun load(prebidResponses: List<PrebidResponse> = emptyList()) {
        log { "Called Fullscreen#load([ ${prebidResponses.size} bids ])" }
        try {
            // The transition runs before anything is launched, so a rejected Load starts no
            // coroutine and the listener gets InvalidState carrying the state that refused it.
            handleTransition(Transition.Load)
            coroutineScope.launch {
                // The format is set to logTag before each resolution; the request always passes
                // AdType.REWARDED with the given prebid responses.
                resolveWaterfall.setFormat(logTag)
                onWaterfallResult(resolveWaterfall(AdType.REWARDED, prebidResponses))
            }
        } catch (e: InvalidStateException) {
            log(Level.WARN) { "InvalidStateException : ${e.message}" }
            fullscreenListener?.onFailedToLoad(FullscreenLoadError.InvalidState(e.currentState))
        }
    }

    abstract fun setAdapter(loadable: Loadable)

    abstract fun setAdapterListener()

    abstract fun getFullscreenAdapterListener(): FullscreenAdapterListener

    fun present(activity: Activity) {
        log { "Called Fullscreen#present()" }
        try {
            // If the state accepts Present but the adapter is missing or not ready, the state
            // moves on to FailedToPresent. If that second transition is refused, the catch reports
            // InvalidState instead, and the adapter is not torn down.
            handleTransition(Transition.Present)
            adapter?.let {
                if (it.isReady()) {
                    // The subclass listener hook runs just before present, on an adapter already
                    // known to be ready.
                    setAdapterListener()
                    adapter?.present(activity)
                } else {
                    handleTransition(Transition.FailedToPresent)
                    fullscreenListener?.onFailedToPresent(FullscreenPresentError.NoLongerAvailable)
                    tearDownAdapter()
                }
            } ?: run {
                handleTransition(Transition.FailedToPresent)
                fullscreenListener?.onFailedToPresent(FullscreenPresentError.NoLongerAvailable)
                tearDownAdapter()
            }
        } catch (e: InvalidStateException) {
            log(Level.WARN) { "InvalidStateException : ${e.message}" }
            fullscreenListener?.onFailedToPresent(FullscreenPresentError.InvalidState(e.currentState))
        }
    }

    /**
     * When Destroy is refused, the scope stays active and the adapter is kept; otherwise the
     * pending load coroutine is cancelled and the adapter released.
     */
    fun destroy() {
        try {
            handleTransition(Transition.Destroy)
            coroutineScope.cancel()
            tearDownAdapter()
        } catch (e: InvalidStateException) {
            log(Level.WARN) { "InvalidStateException : ${e.message}" }
        }
    }

    /**
     * Three cases: Success with an adapter is a fill, Success with a null adapter is a no-fill,
     * and Error is a request failure.
     */
    private fun onWaterfallResult(waterfallResult: Either<WaterfallResult.Failure, WaterfallResult.Success>) {
        if (waterfallResult is Either.Success && waterfallResult.value.adapter != null) {
            onWaterfallFill(waterfallResult)
            return
        }
        if (waterfallResult is Either.Success && waterfallResult.value.adapter == null) {
            onWaterfallNoFill(waterfallResult)
            return
        }
        if (waterfallResult is Either.Error) {
            onWaterfallRequestFailed(waterfallResult)
        }
    }

    private fun onWaterfallFill(waterfallResult: Either.Success<WaterfallResult.Failure, WaterfallResult.Success>) {
        log { "Fullscreen Loaded - Network: ${waterfallResult.getNetworkName()}" }
        try {
            handleTransition(Transition.Fill)
            // The waterfall's adapter is cast to InterstitialAdapter. onLoaded fires before the
            // present listener is attached.
            adapter = waterfallResult.value.adapter as InterstitialAdapter
            waterfallReport = waterfallResult.value.waterfallReport
            fullscreenListener?.onLoaded()
            adapter?.setPresentListener(getFullscreenAdapterListener())
        } catch (e: InvalidStateException) {
            log(Level.WARN) { "InvalidStateException : ${e.message}" }
        }
    }

    private fun onWaterfallNoFill(waterfallResult: Either.Success<WaterfallResult.Failure, WaterfallResult.Success>) {
        log { "Fullscreen No Fill" }
        try {
            // A refused NoFill transition leaves waterfallReport unchanged and sends no callback.
            handleTransition(Transition.NoFill)
            waterfallReport = waterfallResult.value.waterfallReport
            fullscreenListener?.onFailedToLoad(FullscreenLoadError.NoFill(waterfallResult.value.waterfallReport))
        } catch (e: InvalidStateException) {
            log(Level.WARN) { "InvalidStateException : ${e.message}" }
        }
    }

    private fun onWaterfallRequestFailed(waterfallResult: Either.Error<WaterfallResult.Failure, WaterfallResult.Success>) {
        log { "Fullscreen Request Failed - Http error: ${waterfallResult.error.httpError.message}" }
        try {
            // Only the HTTP error is forwarded; the stored report is left untouched.
            handleTransition(Transition.RequestFailed)
            fullscreenListener?.onFailedToLoad(FullscreenLoadError.RequestFailed(waterfallResult.error.httpError))
        } catch (e: InvalidStateException) {
            log(Level.WARN) { "InvalidStateException : ${e.message}" }
        }
    }

    /**
     * Clears both listeners, destroys the adapter and drops the reference, so a later present()
     * takes the null branch and reports NoLongerAvailable.
     */
    protected fun tearDownAdapter() {
        adapter?.setLoadListener(null)
        adapter?.setPresentListener(null)
        adapter?.destroy()
        adapter = null
    }

    private fun handleTransition(transition: Transition) {
        // State returns the next state or throws InvalidStateException; on a throw, currentState
        // keeps its old value.
        currentState = currentState.handleTransition(transition)
    }

    /**
     * Inner class, so its callbacks update the outer state and listener directly.
     */
    abstract inner class FullscreenAdapterListener : PresentListener {
        override fun onFailedToPresent(adapterPresentError: AdapterPresentError) {
            log { "Received presentListener#onFailedToPresent" }
            try {
                handleTransition(Transition.FailedToPresent)
                // Only PresentFailed reaches fullscreenListener, destructured into its code and
                // message; other error kinds change the state but send no callback.
                if (adapterPresentError is AdapterPresentError.PresentFailed) {
                    val (code, message) = adapterPresentError
                    fullscreenListener?.onFailedToPresent(
                        FullscreenPresentError.PresentFailed(
                            code,
                            message
                        )
                    )
                }
            } catch (e: InvalidStateException) {
                log(Level.WARN) { "InvalidStateException : ${e.message}" }
            } finally {
                // Runs even when FailedToPresent is refused, so the adapter is released in every
                // case.
                tearDownAdapter()
            }
        }

        /**
         * Opened and clicked events pass straight through without a state transition.
         */
        override fun onOpened() {
            log { "Received presentListener#onOpened" }
            fullscreenListener?.onOpened()
        }

        override fun onClicked() {
            log { "Received presentListener#onClicked" }
            fullscreenListener?.onClicked()
        }

        override fun onClosed() {
            log { "Received presentListener#onClosed" }
            try {
                // A refused Closed transition is only logged; the listener is still told in
                // finally.
                handleTransition(Transition.Closed)
            } catch (e: InvalidStateException) {
                log(Level.WARN) { "InvalidStateException : ${e.message}" }
            } finally {
                fullscreenListener?.onClosed()
                // The listeners are detached, but the adapter is neither destroyed nor nulled, so
                // it stays referenced until destroy().
                adapter?.setLoadListener(null)
                adapter?.setPresentListener(null)
            }
        }
    }

    // Prefixes every message with the log tag and this instance's short id
    private fun log(level: Level = Level.INFO, message: () -> String) {
        XMediatorLogger.log(level) { "($logTag: $uuid) ${message.invoke()}" }
    }
}
