package com.drabenex.xmediator.core.utils.logging

/**
 * Logs for one ad object: each message is prefixed with its ad type and short id.
 */
class AdTypeLogger(val type: String, val id: String) {

    fun log(level: Level, message: () -> String) {
        XMediatorLogger.log(level) { "($type: $id) ${message()}" }
    }
}
