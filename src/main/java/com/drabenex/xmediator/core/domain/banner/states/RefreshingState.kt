/*
 * Every refresh outcome, whether fill, no fill or failure, returns to LoadedState, so a failed
 * refresh keeps the loaded state. Load stays refreshing and Destroy ends.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object RefreshingState : BannerState {
    override fun transition(action: BannerAction): BannerState {
        return when (action) {
            BannerAction.Fill -> LoadedState
            BannerAction.NoFill -> LoadedState
            BannerAction.RequestFailed -> LoadedState
            BannerAction.Destroy -> DestroyedState
            BannerAction.Load -> RefreshingState
        }
    }
}
