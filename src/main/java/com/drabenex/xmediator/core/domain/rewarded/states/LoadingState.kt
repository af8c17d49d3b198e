package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Waiting for the waterfall. Show here reports loading; a second Load is ignored.
 */
internal object LoadingState : FullscreenState {
    override fun transition(action: FullscreenAction): FullscreenState? = when (action) {
        FullscreenAction.Fill -> LoadedState
        FullscreenAction.NoFill -> NoFillState
        FullscreenAction.RequestFailed -> RequestFailedState
        FullscreenAction.Destroy -> DestroyedState
        else -> null
    }
}
