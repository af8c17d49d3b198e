/*
 * Sealed set of banner load failures, each carrying its cause (an HTTP error, a no-fill waterfall
 * report, or the blocking banner state), with message naming the case.
 */
package com.drabenex.xmediator.core.domain.banner.errors

import com.drabenex.xmediator.core.domain.banner.states.BannerState
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport

internal sealed class BannerLoadError(val message: String) {
    data class RequestFailed(val loadError: HttpError): BannerLoadError("RequestFailed")
    data class NoFill(val waterfallReport: WaterfallReport): BannerLoadError("NoFill")
    data class InvalidState(val bannerState: BannerState): BannerLoadError("Cannot perform action from state $bannerState.")
}
