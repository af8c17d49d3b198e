/*
 * The when covers every BannerAction, so this state never returns null. Fill loads, NoFill and
 * RequestFailed fall back to EmptyState, and a repeated Load stays loading.
 */
package com.drabenex.xmediator.core.domain.banner.states

internal object LoadingState : BannerState {
    override fun transition(action: BannerAction): BannerState {
        return when (action) {
            BannerAction.Fill -> LoadedState
            BannerAction.NoFill -> EmptyState
            BannerAction.RequestFailed -> EmptyState
            BannerAction.Load -> LoadingState
            BannerAction.Destroy -> DestroyedState
        }
    }
}
