package com.drabenex.xads.xmediator

import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialLoadError

class XMediatorErrorMapper {

    companion object {

        private val errorCodes = mapOf(
            InterstitialLoadError.NoFill to "no_fill",
            InterstitialLoadError.RequestFailed to "request_failed",
        )

        /**
         * Load errors missing from the map are reported as "unknown_error", so the "error"
         * property always has a value.
         */
        fun getErrorDescriptionProperty(errorCode: InterstitialLoadError): Pair<String, Any> =
            "error" to (errorCodes[errorCode] ?: "unknown_error")
    }
}
