/*
 * Sealed set of fullscreen present failures, each with a fixed or state-derived message.
 */
package com.drabenex.xmediator.core.domainV2.fullscreen.errors

sealed class FullscreenPresentError(val message: String) {

    data class PresentFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
    ) : FullscreenPresentError("PresentFailed")

    object NoLongerAvailable : FullscreenPresentError("NoLongerAvailable")

    /**
     * A null state still interpolates, giving "Cannot perform present from state: null."
     */
    data class InvalidState(
        val currentState: String?
    ) : FullscreenPresentError("Cannot perform present from state: $currentState.")
}
