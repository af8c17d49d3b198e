package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * What can happen to a fullscreen ad: calls from the app (Load, Show, Destroy), waterfall results
 * (Fill, NoFill, RequestFailed) and adapter events (FailedToShow, Dismissed).
 */
internal enum class FullscreenAction {
    Load,
    Show,
    FailedToShow,
    Destroy,
    Fill,
    NoFill,
    RequestFailed,
    Dismissed,
}
