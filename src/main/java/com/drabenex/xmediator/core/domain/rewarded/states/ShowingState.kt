/*
 * While an ad is showing, Dismissed, FailedToShow and Destroy lead to the Dismissed, ShowFailed
 * and Cancelled states; any other action returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object ShowingState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? = when (action) {
        FullscreenAction.Dismissed -> DismissedState
        FullscreenAction.FailedToShow -> ShowFailedState
        FullscreenAction.Destroy -> CancelledState
        else -> null
    }
}
