package com.drabenex.xmediator.core.utils

import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs the block and returns its value, or null when it throws.
 */
internal inline fun <T> safeCall(block: () -> T): T? =
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
