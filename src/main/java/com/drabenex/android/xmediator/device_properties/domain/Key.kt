package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

/**
 * Keys the providers write into the info maps. Like CustomKey, toString gives the key form, which
 * is what retrieve looks up.
 */
enum class Key {
    CONNECTION_TYPE,
    DOWNSTREAM,
    UPSTREAM,
    SOFTWARE_OS_VERSION,
    SOFTWARE_OS_VERSION_RELEASE,
    SOFTWARE_OS_VERSION_SECURITY_PATCH,
    SOFTWARE_OS_VERSION_INCREMENTAL,
    SOFTWARE_OS_VERSION_CODENAME,
    SOFTWARE_OS_VERSION_PREVIEW_SDK_INT,
    SOFTWARE_USER_AGENT,
    SOFTWARE_COUNTRY,
    HARDWARE_BRAND,
    HARDWARE_MODEL,
    HARDWARE_HWD,
    HARDWARE_DENSITY_DPI,
    HARDWARE_PIXELS_HEIGHT,
    HARDWARE_PIXELS_WIDTH,
    MEMORY_TOTAL,
    MEMORY_FREE,
    MEMORY_THRESHOLD,
    MEMORY_APP_USAGE,
    MEMORY_APP_FREE_PERCENTAGE,
    MEMORY_APP_MAX,
    LIFECYCLE_APP_VISIBILITY,
    TOTAL_ANR,
    TOTAL_CRASH;

    override fun toString(): String {
        return this.key()
    }
}

/**
 * The map key of a property: its name in lower case (Locale.US).
 */
fun Key.key(): String = name.lowercase(Locale.US)

fun CustomKey.key(): String = name.lowercase(Locale.US)
