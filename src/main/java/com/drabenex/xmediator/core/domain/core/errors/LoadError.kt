/*
 * Closed set of reasons a load request can fail. NoFill keeps the WaterfallResult and
 * RequestFailed keeps the HttpError for later inspection, and toString returns message.
 */
package com.drabenex.xmediator.core.domain.core.errors

import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult

sealed class LoadError {

    object AlreadyUsed : LoadError() {
        override val message = "Already used."
    }

    data class NoFill(val waterfallResult: WaterfallResult) : LoadError() {
        override val message = "Request no fill."
    }

    data class RequestFailed(val httpError: HttpError) : LoadError() {
        override val message: String
            get() = "Request failed. Http error: ${httpError.message}"
    }

    abstract val message: String

    override fun toString() = message
}
