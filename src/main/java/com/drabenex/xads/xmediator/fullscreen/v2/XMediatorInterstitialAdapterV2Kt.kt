package com.drabenex.xads.xmediator.fullscreen.v2

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.xads.xmediator.tracking.XMediatorErrorMapper
import com.drabenex.xads.xmediator.tracking.getErrorString
import com.drabenex.xads.xmediator.tracking.toCustomTrackingProperties
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialLoadError
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialPresentError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun InterstitialLoadError.loadErrorProperty(): CustomTrackingProperties =
    CustomTrackingProperties.from(XMediatorErrorMapper.getErrorDescriptionProperty(this))

/**
 * Only PresentFailed yields an "error" entry; any other present error adds no properties.
 */
internal fun presentErrorProperty(
    cachedWaterfallProperties: CustomTrackingProperties,
    interstitialPresentError: InterstitialPresentError
): CustomTrackingProperties =
    when (interstitialPresentError) {
        is InterstitialPresentError.PresentFailed -> {
            // Missing or non-text network names are reported as "null"
            val errorString = getErrorString(
                (cachedWaterfallProperties.get()["network"] as? String) ?: "null",
                interstitialPresentError.adapterCode,
                interstitialPresentError.errorName
            )
            CustomTrackingProperties.from("error" to errorString)
        }
        else -> CustomTrackingProperties.emptyTrackingProperties
    }

/**
 * The report conversion runs on Dispatchers.Default. A null interstitial or a null waterfallReport
 * yields empty properties.
 */
internal suspend fun Interstitial?.mapWaterfallProperties(): CustomTrackingProperties =
    withContext(Dispatchers.Default) {
        this@mapWaterfallProperties?.waterfallReport?.toCustomTrackingProperties()
            ?: CustomTrackingProperties.emptyTrackingProperties
    }
