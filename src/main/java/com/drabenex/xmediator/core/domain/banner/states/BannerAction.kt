package com.drabenex.xmediator.core.domain.banner.states

/**
 * What can happen to a banner: a load (from the app, a refresh or a retry), its waterfall result,
 * and destroy.
 */
internal enum class BannerAction {
    Load,
    Fill,
    NoFill,
    RequestFailed,
    Destroy,
}
