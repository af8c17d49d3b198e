package com.drabenex.xads.xmediator

import com.drabenex.xmediator.core.domain.core.errors.LoadError

class XMediatorErrorMapper {

    companion object {

        // NoFill and RequestFailed carry data, so they are matched by type.
        private fun errorCode(loadError: LoadError): String? = when (loadError) {
            is LoadError.NoFill -> "no_fill"
            is LoadError.RequestFailed -> "request_failed"
            else -> null
        }

        /**
         * Load errors missing from the map are reported as "unknown_error", so the "error"
         * property always has a value.
         */
        fun getErrorDescriptionProperty(loadError: LoadError): Pair<String, Any> =
            "error" to (errorCode(loadError) ?: "unknown_error")
    }
}
