/*
 * Wraps a shared StateMachine that starts in IdleState and drives the fullscreen ad lifecycle. In
 * init, the four constructor callbacks are registered as invalid-transition callbacks, so a
 * rejected Load or Show reports the matching error and the state stays unchanged. Callers send
 * each action through handle. The current state then names its successor, and handle either
 * commits it and runs onSuccess or passes the rejection to the machine.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal class FullscreenStateMachine(
    notifyLoadErrorAlreadyUsed: () -> Unit,
    notifyShowErrorAlreadyUsed: () -> Unit,
    notifyShowErrorNotRequested: () -> Unit,
    notifyShowErrorLoading: () -> Unit,
) {

    /**
     * Public, because the inline handle reads and writes it at each call site.
     */
    @JvmField
    val stateMachine: StateMachine<FullscreenAction> = StateMachine(IdleState)
    internal val state: StateMachine.BaseState<FullscreenAction>
        get() = stateMachine.state

    /**
     * Load reports already-used in each state listed here, which excludes Idle and Loading.
     */
    init {
        stateMachine.addInvalidTransitionCallback(NoFillState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(RequestFailedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(LoadedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DismissedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(ShowingState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(ShowFailedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DestroyedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(CancelledState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(NoFillState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(RequestFailedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DismissedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(ShowFailedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(CancelledState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DestroyedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        // Show from Idle means nothing was requested, and Show from Loading means the load is
        // still running, so each gets its own callback.
        stateMachine.addInvalidTransitionCallback(IdleState, FullscreenAction.Show, notifyShowErrorNotRequested)
        stateMachine.addInvalidTransitionCallback(LoadingState, FullscreenAction.Show, notifyShowErrorLoading)
    }

    /**
     * Same rule as the shared machine's transition. Rejected actions trigger the callbacks
     * registered above. Inline, so onSuccess may return from the caller.
     */
    inline fun handle(action: FullscreenAction, onSuccess: () -> Unit) {
        val newState = stateMachine.state.transition(action)
        if (newState == null) {
            // A null successor leaves the state as it is, so the registered callback runs instead.
            // For example, Show while Idle fires notifyShowErrorNotRequested.
            stateMachine.onInvalidTransition(state = stateMachine.state, action = action)
        } else {
            // The state is committed before onSuccess runs, so a non-local return from onSuccess
            // still leaves the new state in place.
            stateMachine.state = newState
            onSuccess()
        }
    }
}
