package com.drabenex.xmediator.core.domain.banner

/**
 * Whether the banner's view is attached and shown on screen.
 */
enum class ViewVisibility {
    Shown,
    Hidden,
}
