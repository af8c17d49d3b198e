package com.drabenex.xmediator.core.utils.logging.appenders

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.LoggingAppender

/**
 * Writes to logcat; added when the app initializes the SDK with verbose on.
 */
class LocalLoggingAppender : LoggingAppender {

    override fun append(level: Level, message: String) {
        when (level) {
            Level.DEBUG -> Log.d(TAG, message)
            Level.INFO -> Log.i(TAG, message)
            Level.WARN -> Log.w(TAG, message)
            Level.ERROR -> Log.e(TAG, message)
        }
    }

    private companion object {
        const val TAG = "XMed"
    }
}
