package com.drabenex.xmediator.core.domain.core

/**
 * A failed request to the ad server: no answer, an error status, or a body that could not be read.
 */
data class HttpError(val message: String)
