package com.drabenex.android.xmediator.device_properties.domain

/**
 * How much detail a provider reports. Declared in rising order: providers compare ordinals, and
 * UNSET makes a provider fall back to its own default level.
 */
enum class InfoLevel {
    UNSET,
    LOW,
    MEDIUM,
    HIGH
}
