/*
 * Sends each message to Android logcat when the config's verbose flag is set, and to an SLF4J
 * logger when remoteLog is set. Both depend on the LogConfig passed to init. Remote output also
 * needs a minimum level and stops one day after init.
 */
package com.drabenex.xmediator.core.utils

import android.util.Log
import com.drabenex.xmediator.core.domain.initialization.entities.Level
import com.drabenex.xmediator.core.domain.initialization.entities.LogConfig
import org.slf4j.LoggerFactory
import org.slf4j.MDC

object XMediatorLogger {

    private const val TAG = "XMed"

    private const val REMOTE_CONFIG_TIMEOUT = 24 * 60 * 60 * 1000L // 1 day

    private var logConfig = LogConfig(
        verbose = false,
        remoteLog = false,
        level = Level.ERROR,
        appId = ""
    )

    /**
     * Before init this is Long.MAX_VALUE, so remote sends never expire. The default config has
     * remoteLog off, though, so nothing is sent remotely yet.
     */
    private var remoteConfigExpireTime = Long.MAX_VALUE

    private val remoteLogger by lazy {
        LoggerFactory.getLogger(TAG)
    }

    fun init(logConfig: LogConfig) {
        this.logConfig = logConfig
        remoteConfigExpireTime = System.currentTimeMillis() + REMOTE_CONFIG_TIMEOUT
    }

    fun log(message: () -> String) {
        log(Level.INFO, message)
    }

    fun log(
        verbosity: Level,
        message: () -> String,
    ) {
        // The lambda is called once for each enabled sink, so with both flags on it runs twice.
        if (logConfig.verbose) sendLocal(verbosity, message())
        if (logConfig.remoteLog) sendRemote(verbosity, message())
    }

    private fun sendRemote(level: Level, message: String) {
        // The expiry is fixed at init time; calling init again pushes it a full day forward.
        if (System.currentTimeMillis() > remoteConfigExpireTime) return

        // discard messages below configured level
        if (level.verbosity < logConfig.level.verbosity) return

        // MDC values are per thread and are set again before every remote call, so the appender
        // can attach the current ids.
        MDC.put("userid", logConfig.userId)
        MDC.put("appid", logConfig.appId)

        when (level) {
            Level.DEBUG -> remoteLogger.debug(message)
            Level.INFO -> remoteLogger.info(message)
            Level.WARN -> remoteLogger.warn(message)
            Level.ERROR -> remoteLogger.error(message)
        }
    }

    private fun sendLocal(verbosity: Level, message: String) {
        when (verbosity) {
            Level.DEBUG -> Log.d(TAG, message)
            Level.INFO -> Log.i(TAG, message)
            Level.WARN -> Log.w(TAG, message)
            Level.ERROR -> Log.e(TAG, message)
        }
    }
}
