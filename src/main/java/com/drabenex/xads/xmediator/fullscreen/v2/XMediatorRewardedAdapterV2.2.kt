package com.drabenex.xads.xmediator.fullscreen.v2

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.xads.xmediator.tracking.XMediatorErrorMapper
import com.drabenex.xads.xmediator.tracking.getErrorString
import com.drabenex.xads.xmediator.tracking.toCustomTrackingProperties
import com.drabenex.xmediator.core.domain.rewarded.errors.RewardedLoadError
import com.drabenex.xmediator.core.domain.rewarded.errors.RewardedPresentError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun loadErrorProperty(error: RewardedLoadError): CustomTrackingProperties {
    val xMediatorErrorDescription = XMediatorErrorMapper.getErrorDescriptionProperty(error)
    return CustomTrackingProperties.from(xMediatorErrorDescription)
}

/**
 * Only PresentFailed yields an "error" property. Every other present error maps to empty
 * properties.
 */
private fun presentErrorProperty(
    cachedWaterfallProperties: CustomTrackingProperties,
    rewardedPresentError: RewardedPresentError
): CustomTrackingProperties =
    if (rewardedPresentError is RewardedPresentError.PresentFailed) {
        // A missing or non-String "network" entry becomes the literal text "null", so the error
        // string is still built.
        val network = cachedWaterfallProperties.get()["network"] as? String ?: "null"

        val errorString = rewardedPresentError.run {
            getErrorString(network = network, adapterCode = adapterCode, errorName = errorName)
        }

        CustomTrackingProperties.from("error" to errorString)
    } else CustomTrackingProperties.EmptyTrackingProperties

private suspend fun WaterfallReport?.mapWaterfallProperties(): CustomTrackingProperties {
    // The mapping runs on Dispatchers.Default rather than the caller's thread. A null report gives
    // empty properties.
    return withContext(Dispatchers.Default) {
        this@mapWaterfallProperties?.run {
            toCustomTrackingProperties(this)
        } ?: CustomTrackingProperties.EmptyTrackingProperties
    }
}
