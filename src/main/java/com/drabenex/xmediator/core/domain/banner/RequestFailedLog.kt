/*
 * Builds a log-message function from a failed waterfall resolution that quotes its HTTP error
 * message.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult

@Suppress("FunctionName")
internal fun RequestFailedLog(
    resolveWaterfallResult: Either.Error<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>
) = object : () -> String {
    // Reads through the Either.Error wrapper to its Failure's httpError, fetching the message on
    // each invoke.
    override fun invoke(): String =
        "Banner Request Failed - Http error: ${resolveWaterfallResult.error.httpError.message}"
}
