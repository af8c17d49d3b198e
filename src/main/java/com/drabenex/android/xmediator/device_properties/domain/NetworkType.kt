package com.drabenex.android.xmediator.device_properties.domain

import android.annotation.SuppressLint

import java.util.Locale

/**
 * Locale.US keeps lowercasing independent of the device locale.
 */
@SuppressLint("DefaultLocale")
fun NetworkType.mapOf() : Map<String,String> {

    return mapOf(
            Key.CONNECTION_TYPE.key() to this.name.lowercase(Locale.US)
    )
}
