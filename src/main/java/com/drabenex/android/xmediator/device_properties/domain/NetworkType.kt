/*
 * Lists connection types and wraps one as a single CONNECTION_TYPE entry, e.g. MOBILE_4G becomes
 * mobile_4g.
 */
package com.drabenex.android.xmediator.device_properties.domain

import android.annotation.SuppressLint

import java.util.Locale

enum class NetworkType {
    UNAVAILABLE,
    WIFI,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    MOBILE_5G,
    MOBILE_UNKNOWN
}

@SuppressLint("DefaultLocale")
fun mapOf(networkType: NetworkType) : Map<String,String> {

    // Locale.US keeps the lowercasing independent of the device locale.
    return mapOf(
            Key.CONNECTION_TYPE.key() to networkType.name.lowercase(Locale.US)
    )
}
