package com.drabenex.xmediator.logger.papetrail

import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.LoggingAppender
import org.slf4j.MDC

/**
 * The remote output of the SDK's logger: messages at or above the configured level go to
 * Papertrail, tagged with the app and user ids of the configuration.
 */
class PaperTrailLoggingAppender(private val logConfig: LogConfig) : LoggingAppender {

    private val remoteLogger by lazy { PaperTrailLogger.getLogger("XMed") }

    override fun append(level: Level, message: String) {
        if (level < logConfig.level) return

        // Set on every message so the pattern's %mdc keys carry the current ids.
        MDC.put("userid", logConfig.userId)
        MDC.put("appid", logConfig.appId)

        when (level) {
            Level.DEBUG -> remoteLogger.debug(message)
            Level.INFO -> remoteLogger.info(message)
            Level.WARN -> remoteLogger.warn(message)
            Level.ERROR -> remoteLogger.error(message)
        }
    }
}
