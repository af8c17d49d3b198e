package com.drabenex.xmediator.core.domain.mediation.adapters

import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Holds a watched object only weakly and logs a warning if it is still reachable after
 * WATCH_TIME_MS.
 */
object LeakDetectorDefault : LeakDetector {
    private val WATCH_TIME_MS = TimeUnit.SECONDS.toMillis(10)
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun watch(obj: Any, reason: String) {
        val reference = WeakReference(obj)
        val className = obj.javaClass.simpleName
        handler.postDelayed({
            if (reference.get() != null) {
                XMediatorLogger.warning { "$className still reachable ${WATCH_TIME_MS} ms after: $reason" }
            }
        }, WATCH_TIME_MS)
    }
}
