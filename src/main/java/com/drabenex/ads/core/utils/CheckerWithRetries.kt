package com.drabenex.ads.core.utils

import android.os.Handler
import android.os.Looper

/**
 * After start, runs check on the main looper up to maxRetries times, delayMillis apart, and stops
 * at the first true; when every check was false it calls onExhausted. dispose cancels.
 */
class CheckerWithRetries(
    private val maxRetries: Int,
    private val delayMillis: Long,
    private val check: () -> Boolean,
    private val onExhausted: () -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var attempts = 0

    private val attempt = object : Runnable {
        override fun run() {
            attempts++
            when {
                check() -> Unit
                attempts < maxRetries -> handler.postDelayed(this, delayMillis)
                else -> onExhausted()
            }
        }
    }

    fun start() {
        dispose()
        attempts = 0
        handler.postDelayed(attempt, delayMillis)
    }

    fun dispose() {
        handler.removeCallbacks(attempt)
    }
}
