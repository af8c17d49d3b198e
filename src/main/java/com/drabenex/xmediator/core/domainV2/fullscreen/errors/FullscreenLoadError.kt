/*
 * Sealed set of fullscreen load failures, so a when over it is exhaustive; each case fixes its
 * message.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.errors

import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport

sealed class FullscreenLoadError(val message: String) {

    data class RequestFailed(
        val loadError: HttpError?
    ) : FullscreenLoadError("RequestFailed")

    data class NoFill(
        val waterfallReport: WaterfallReport?,
    ) : FullscreenLoadError("NoFill")

    /**
     * The message embeds the state, e.g. "Idle" yields "Cannot perform load from state: Idle."
     */
    data class InvalidState(
        val currentState: String
    ) : FullscreenLoadError("Cannot perform load from state: $currentState.")
}
