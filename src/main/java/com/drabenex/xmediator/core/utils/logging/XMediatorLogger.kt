package com.drabenex.xmediator.core.utils.logging

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's logger. Messages go to every added appender; with no appender the message lambda is
 * not run.
 */
object XMediatorLogger {

    private val appenders = CopyOnWriteArrayList<LoggingAppender>()

    fun addLoggingAppender(appender: LoggingAppender) {
        appenders.addIfAbsent(appender)
    }

    fun removeLoggingAppender(appender: LoggingAppender) {
        appenders.remove(appender)
    }

    fun debug(message: () -> String) = log(Level.DEBUG, message)

    fun info(message: () -> String) = log(Level.INFO, message)

    fun warning(message: () -> String) = log(Level.WARN, message)

    fun error(message: () -> String) = log(Level.ERROR, message)

    fun log(level: Level, message: () -> String) {
        if (appenders.isEmpty()) return
        val text = message()
        appenders.forEach { it.append(level, text) }
    }
}
