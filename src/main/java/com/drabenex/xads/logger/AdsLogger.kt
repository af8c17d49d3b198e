package com.drabenex.xads.logger

import android.util.Log

/**
 * Logcat logger of the ads libraries; the tag names the component.
 */
object AdsLogger {

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun debug(tag: String, message: () -> String) {
        Log.d(tag, message())
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }
}
