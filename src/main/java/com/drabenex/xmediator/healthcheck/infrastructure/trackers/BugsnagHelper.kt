package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import java.lang.reflect.Method

// Bugsnag is accessed through reflection; every call is a no-op when it is not available.
class BugsnagHelper {

    private val addMetadataMethod: Method? by lazy {
        try {
            Class.forName(BUGSNAG_CLASSNAME)
                .getMethod("addMetadata", String::class.java, String::class.java, Any::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun addMetadata(key: String, value: String?) {
        runCatching { addMetadataMethod?.invoke(null, METADATA_SECTION, key, value) }
    }

    companion object {
        private const val BUGSNAG_CLASSNAME = "com.bugsnag.android.Bugsnag"
        private const val METADATA_SECTION = "XMediator"
    }
}
