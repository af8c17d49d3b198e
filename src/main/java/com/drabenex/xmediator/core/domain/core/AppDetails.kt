package com.drabenex.xmediator.core.domain.core

/**
 * What the requests to the ad server say about the app. xAdsVersion is filled by the older
 * wiring; clientVersion, appUserId and adUnitIds by the current one.
 */
data class AppDetails(
    val appId: String,
    val platform: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String,
    val xAdsVersion: String = "",
    val clientVersion: String = "",
    val appUserId: String = "",
    val adUnitIds: Set<String> = emptySet()
)
