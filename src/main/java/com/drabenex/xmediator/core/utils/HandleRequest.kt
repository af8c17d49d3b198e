package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a request and the reading of its answer: any exception becomes an [HttpError] carrying its
 * message. A cancelled coroutine stays cancelled.
 */
internal inline fun <T> handleRequest(block: () -> T): Either<HttpError, T> =
    try {
        Either.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Either.Error(HttpError(e.message ?: e.javaClass.simpleName))
    }
