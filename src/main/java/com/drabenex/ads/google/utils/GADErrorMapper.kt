/*
 * Maps Google Mobile Ads load error codes to a map of the code and its name for tracking
 * properties.
 */
package com.drabenex.ads.google.utils

import com.google.android.gms.ads.AdRequest

/**
 * Describes Google Mobile Ads error codes for tracking.
 */
object GADErrorMapper {

    /**
     * Example: ERROR_CODE_NO_FILL gives error_code with that code and error no_fill; any unlisted
     * code gets unknown.
     */
    fun getErrorDescriptionProperty(errorCode: Int): Map<String, Any> =
        mapOf("error_code" to errorCode, "error" to description(errorCode))

    private fun description(errorCode: Int) = when (errorCode) {
        AdRequest.ERROR_CODE_INTERNAL_ERROR -> "internal_error"
        AdRequest.ERROR_CODE_INVALID_REQUEST -> "invalid_request"
        AdRequest.ERROR_CODE_NETWORK_ERROR -> "network_error"
        AdRequest.ERROR_CODE_NO_FILL -> "no_fill"
        else -> "unknown"
    }
}
