package com.drabenex.xmediator.core.utils.logging

/**
 * An output of [XMediatorLogger]: receives every message logged once it is added.
 */
interface LoggingAppender {
    fun append(level: Level, message: String)
}
