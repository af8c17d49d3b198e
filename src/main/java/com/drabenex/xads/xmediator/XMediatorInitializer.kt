package com.drabenex.xads.xmediator

import android.app.Activity
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.tags.XTags
import com.drabenex.xmediator.core.delivery.XMediator
import com.drabenex.xmediator.core.domain.initialization.entities.Level
import com.drabenex.xmediator.core.domain.initialization.entities.LogConfig
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object XMediatorInitializer {

    /**
     * Runs on a new MainScope each call. The returned Job lets the caller wait for or cancel the
     * whole sequence.
     */
    fun initialize(
        activity: Activity,
        appId: String,
        userId: String,
        debug: Boolean,
        customSegmentProperties: CustomSegmentProperties
    ): Job =
        MainScope().launch {
            // Toggles are written before XMediator.initialize so anything read during
            // initialization already sees them.
            initToggles()
            XMediator.initialize(
                activity.applicationContext,
                appId,
                "13.0.1",
                debug,
                createLogConfig(appId, userId, debug)
            )

            devicePropertiesInit(
                activity.application,
                customSegmentProperties
            )

            // Partner networks are pre-initialized only when this toggle tag is present, and only
            // after the core initialize call above.
            if (isEnabled("xmediator_partners_preinit_enabled")) {
                XMediator.initializeMediationNetworks(activity) {}
            }
        }

    internal fun createLogConfig(appId: String, userId: String, debug: Boolean): LogConfig {
        // Only the first tag in the "logger" category counts. If there is no tag, the default
        // loggers are disabled.
        val loggerTag = XTags.getTagsFor(XTags.CategoryName(name = "logger")).firstOrNull()
        val enableDefaultLoggers = loggerTag != null
        return LogConfig(
            isDebugLogEnabled = debug,
            enableDefaultLoggers = enableDefaultLoggers,
            defaultLogLevel = loggerTag?.let {
                    // An unknown level name falls back to ERROR, the same as having no tag.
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
     * A toggle is on only when its name is a tag in the "toggles" category. A missing tag means
     * false.
     */
    internal fun isEnabled(toggleName: String): Boolean {
        return XTags.contains(XTags.CategoryName(name = "toggles"), XTags.TagName(toggleName))
    }
}
