/*
 * Builds the tracking properties that interstitial events carry: a load error's description, a
 * failed show's error text, and the waterfall's properties. presentErrorProperty reads the network
 * name from waterfall properties that were built earlier, so those properties must exist before a
 * show fails.
 */
package com.drabenex.xads.xmediator.fullscreen.v2

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.xads.xmediator.XMediatorErrorMapper
import com.drabenex.xads.xmediator.tracking.getErrorString
import com.drabenex.xads.xmediator.tracking.toCustomTrackingProperties
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The description comes from XMediatorErrorMapper and is wrapped as tracking properties.
 */
internal fun LoadError.loadErrorProperty(): CustomTrackingProperties =
    CustomTrackingProperties.from(XMediatorErrorMapper.getErrorDescriptionProperty(this))

/**
 * Only PresentFailed yields an "error" entry; any other present error adds no properties.
 */
internal fun presentErrorProperty(
    cachedWaterfallProperties: CustomTrackingProperties,
    interstitialPresentError: ShowError
): CustomTrackingProperties =
    when (interstitialPresentError) {
        is ShowError.ShowFailed -> {
            // Missing or non-text network names are reported as "null"
            val errorString = getErrorString(
                (cachedWaterfallProperties.get()["network"] as? String) ?: "null",
                interstitialPresentError.adapterCode,
                interstitialPresentError.errorName
            )
            // For example, network "netA", adapter code 3 and no error name give "error" to
            // "netA_3_null".
            CustomTrackingProperties.from("error" to errorString)
        }
        else -> CustomTrackingProperties.emptyTrackingProperties
    }

/**
 * The conversion runs on Dispatchers.Default. A null waterfall result yields empty properties.
 */
internal suspend fun WaterfallResult?.mapWaterfallProperties(): CustomTrackingProperties =
    withContext(Dispatchers.Default) {
        // The receiver is named explicitly because a plain this inside withContext is the
        // coroutine scope, not the nullable waterfall result.
        this@mapWaterfallProperties?.toCustomTrackingProperties()
            ?: CustomTrackingProperties.emptyTrackingProperties
    }
