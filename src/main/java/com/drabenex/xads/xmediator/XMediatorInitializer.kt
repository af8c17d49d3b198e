/*
 * Configures and starts the XMediator SDK inside one main-thread coroutine. Feature toggles are
 * copied from XTags into XMediatorToggles, and a remote logging appender is attached when a logger
 * tag exists. The coroutine then waits for the SDK's initialization callback and only afterwards
 * calls devicePropertiesInit. The appender is kept in a field so that repeated calls reuse it.
 */
package com.drabenex.xads.xmediator

import android.app.Activity
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.tags.XTags
import com.drabenex.xmediator.core.delivery.InitSettings
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.logger.papetrail.LogConfig
import com.drabenex.xmediator.logger.papetrail.PaperTrailLoggingAppender
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object XMediatorInitializer {

    /**
     * Only initialize assigns this field. Once it is non-null, a second call cannot add a
     * duplicate appender. It stays null when createLogConfig returns null, so a later call checks
     * the tag again.
     */
    private var remoteLoggingAppender: PaperTrailLoggingAppender? = null

    /**
     * Runs on a new MainScope each call. The returned Job lets the caller wait for or cancel the
     * whole sequence; it completes once XMediator has answered its initialization, which also
     * starts the partner networks.
     */
    fun initialize(
        activity: Activity,
        appId: String,
        userId: String,
        debug: Boolean,
        customSegmentProperties: CustomSegmentProperties
    ): Job =
        MainScope().launch {
            // This runs before XMediatorSdk.initialize, so every toggle value is set before the
            // SDK is started.
            initToggles()
            // The remote logger is added once: a later initialize (XMediator's ReInit) keeps it.
            if (remoteLoggingAppender == null) remoteLoggingAppender =
                createLogConfig(appId, userId)?.let { PaperTrailLoggingAppender(it).also(XMediatorLogger::addLoggingAppender) }
            // This suspends until the SDK's completion callback fires, which turns the callback
            // into a sequential step. If the callback never fires, the returned Job never
            // completes.
            suspendCoroutine { initialized ->
                XMediatorSdk.initialize(
                    activity,
                    appId,
                    InitSettings(userId = userId, clientVersion = "13.0.1", verbose = debug)
                ) { initialized.resume(it) }
            }

            devicePropertiesInit(
                activity.application,
                customSegmentProperties
            )
        }

    /**
     * The remote logger's configuration; null (no remote logging) when there is no tag.
     */
    internal fun createLogConfig(appId: String, userId: String): LogConfig? {
        // Only the first tag in the logger category counts, and its presence alone turns remote
        // logging on. For example, tags [level_warn, level_debug] give Level.WARN.
        val loggerTag = XTags.getTagsFor(XTags.CategoryName(name = "logger")).firstOrNull()
        val enableDefaultLoggers = loggerTag != null
        if (!enableDefaultLoggers) return null
        return LogConfig(
            level = loggerTag?.let {
                    // An unrecognised tag value still enables logging, but at Level.ERROR.
                    when (it) {
                        "level_error" -> Level.ERROR
                        "level_debug" -> Level.DEBUG
                        "level_warn" -> Level.WARN
                        "level_info" -> Level.INFO
                        else -> Level.ERROR
                    }
                } ?: Level.ERROR,
            userId = userId,
            appId = appId
        )
    }

    /**
     * This overwrites all five flags on every call, so a later initialize also turns off any flag
     * whose tag was removed.
     */
    internal fun initToggles() {
        XMediatorToggles.unityInterstitialPostShowEnabled =
            isEnabled("xmediator_unity_post_show_enabled")
        XMediatorToggles.unityOpenTimeoutEnabled = isEnabled("xmediator_unity_open_timeout_enabled")
        XMediatorToggles.devicePropertiesEnabled = isEnabled("xmediator_device_properties_tracking_enabled")
        XMediatorToggles.statsLocalEnabled = isEnabled("xmediator_historic_stats_enabled")
        XMediatorToggles.googleImpressionCallbackEnabled =
            isEnabled("xmediator_google_impression_callback_enabled")
    }

    /**
     * This is true only for an exact tag name in the toggles category, so a missing tag means the
     * flag is disabled.
     */
    internal fun isEnabled(toggleName: String): Boolean {
        return XTags.contains(XTags.CategoryName(name = "toggles"), XTags.TagName(toggleName))
    }
}
