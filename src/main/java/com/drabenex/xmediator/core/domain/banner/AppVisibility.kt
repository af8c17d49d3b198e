package com.drabenex.xmediator.core.domain.banner

/**
 * Whether the app has a started activity (Foreground) or none (Background).
 */
enum class AppVisibility {
    Foreground,
    Background,
}
