/*
 * Sends logback events to a Papertrail syslog endpoint over SSL TCP. One syslog config, one
 * pattern layout and one appender are built when the object is first used. All of them are bound
 * to the logback context that slf4j returns, and the host and port setters write through to that
 * config. getLogger attaches the appender to a logback logger and caches that logger.
 */
package com.drabenex.xmediator.logger.papetrail

import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.PatternLayout
import ch.qos.logback.classic.spi.ILoggingEvent
import com.papertrailapp.logback.Syslog4jAppender
import org.productivity.java.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogConfig
import org.slf4j.LoggerFactory

object PaperTrailLogger {

    /**
     * Where the syslog lines go. Set before the first line is sent: the connection reads them
     * then (a run points them at a listener on this machine).
     */
    var papertrailHost: String = "logs6.papertrailapp.com"
        set(value) {
            field = value
            // Writes through because the appender already holds this same config object.
            ssltcpNetSyslogConfig.host = value
        }
    var papertrailPort: Int = 47717
        set(value) {
            field = value
            ssltcpNetSyslogConfig.port = value
        }

    private val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
    private val ssltcpNetSyslogConfig = SSLTCPNetSyslogConfig().apply {
        host = papertrailHost
        port = papertrailPort
        isSendLocalName = false
        maxMessageLength = 2048
    }

    private const val logPattern: String =
        "%d{MMM dd HH:mm:ss.SSS} Android %mdc{appid}:%mdc{userid} %-5level %logger{35} %m%n"

    private val patternLayout = PatternLayout().apply {
        context = loggerContext
        pattern = logPattern
        start()
    }

    private val syslog4jAppender = Syslog4jAppender<ILoggingEvent>().apply {
        context = loggerContext
        syslogConfig = ssltcpNetSyslogConfig
        layout = patternLayout
        start()
    }

    private lateinit var logger: Logger


    fun getLogger(tag: String): Logger {
        // Only the first call creates the logger, so later calls return it whatever tag they pass.
        if (!::logger.isInitialized) {
            logger = loggerContext.getLogger(tag).apply {
                addAppender(syslog4jAppender)
            }
        }
        return logger
    }
}
