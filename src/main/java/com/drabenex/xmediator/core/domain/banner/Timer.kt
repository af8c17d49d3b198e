/*
 * Runs one countdown at a time on a coroutine and calls a callback when it reaches zero, with
 * pause and resume that keep the time not yet spent. schedule stores the time and callback but
 * launches only while resumed. pause cancels the coroutine and leaves remainingTime and the
 * callback in place. resume then schedules again from them, unless a countdown is still running.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class Timer(
    private val coroutineContext: CoroutineContext,
    private val interval: Long = 200,
    private val taskName: String,
    private val adTypeLogger: AdTypeLogger,
) {
    var remainingTime = AtomicLong(0)
        private set
    private var job: Job? = null
    private var savedCallback: (() -> Unit)? = null
    private var resumed: Boolean = true

    /**
     * Any earlier countdown is cancelled first. Time drops in whole intervals, so with interval
     * 200 a time of 250 goes 250, 50, -150 and fires after 400 ms. A time of 0 or less fires
     * without any delay.
     */
    fun schedule(time: Long, callback: () -> Unit) {
        job?.cancel()
        remainingTime.set(time)
        savedCallback = callback

        if (resumed) {
            log { "Scheduling $taskName in $time ms" }
            job = CoroutineScope(coroutineContext).launch {
                // Count down in interval steps so a pause keeps the remaining time
                while (remainingTime.get() > 0) {
                    delay(interval)
                    // Time is subtracted only after a full delay, so an interval cut short by
                    // pause is not counted.
                    remainingTime.addAndGet(-interval)
                }
                log { "Triggering $taskName..." }
                callback()
                // Clears the callback and time after firing, so a later resume does nothing until
                // schedule is called again.
                this@Timer.cancel()
            }
        }
    }

    fun pause() {
        log { "$taskName is now paused" }
        resumed = false
        job?.cancel()
    }

    fun resume() {
        log { "$taskName is now resumed" }
        resumed = true
        if (job?.isActive == true)
            return

        savedCallback?.let { schedule(remainingTime.get(), it) }
    }

    fun cancel() {
        savedCallback = null
        remainingTime.set(0)
        if (job?.isActive == true) {
            log { "$taskName cancelled" }
            job?.cancel()
        }
    }

    private fun log(message: () -> String) = adTypeLogger.log(Level.INFO, message)
}
