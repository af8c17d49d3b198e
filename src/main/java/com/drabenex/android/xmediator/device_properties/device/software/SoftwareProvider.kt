/*
 * Collects Android software properties into a string map keyed by Key values: OS version numbers,
 * the WebView user agent, the locale country and build details. initialize must run first, because
 * it keeps the Application and reads the user agent once. getInfoMap then joins a base set with
 * extra tiers chosen by the requested detail level. close drops the Application but keeps the
 * cached user agent.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebSettings

import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

/**
 * infoLevel is the fallback used whenever a caller passes InfoLevel.UNSET.
 */
class SoftwareProvider(private val infoLevel: InfoLevel = InfoLevel.LOW):PropertyProvider {

    private var context: Application? = null
    private var userAgent : String? = null

    override fun initialize(application: Application) {
        context = application
        retrieveData()
    }

    private fun retrieveData() {
        // Any exception from the WebView lookup is stored as an empty string, so the user agent
        // entry is still present.
        userAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            ""
        }
    }

    override fun getInfoMap(infoLevel: InfoLevel) : Map<String,String> {

        // Example: built with MEDIUM and asked for UNSET, the result holds the four base entries
        // plus the medium ones.
        val level = if ( infoLevel == InfoLevel.UNSET ) {
            this.infoLevel
        } else {
            infoLevel
        }

        return getLowSoftwareInfo() +
                getMediumSoftwareInfo(level) +
                getHighSoftwareInfo(level)
    }

    override fun close() {
        context = null
    }

    private fun getLowSoftwareInfo() : Map<String,String> {

        // Before initialize or after close, context is null, so country is empty; the user agent
        // reads as empty only until initialize has run.
        return mapOf(
            Key.SOFTWARE_OS_VERSION.key() to Build.VERSION.SDK_INT.toString(),
            Key.SOFTWARE_OS_VERSION_RELEASE.key() to Build.VERSION.RELEASE.toString(),
            Key.SOFTWARE_USER_AGENT.key() to (userAgent ?: ""),
            Key.SOFTWARE_COUNTRY.key() to getLocaleCountry(context?.resources?.configuration)
        )
    }

    private fun getLocaleCountry(config: Configuration?) : String {
         // Below API 24 only the single deprecated locale exists; from API 24 on, the first entry
         // of the locale list is used.
         return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            config?.locale?.country ?: ""
        } else {
            config?.locales?.get(0)?.country ?: ""
        }
    }

    private fun getMediumSoftwareInfo(currentLevel: InfoLevel) : Map<String,String> {

        val mediumInfo = mutableMapOf<String,String>()
        // Any level whose ordinal is at least MEDIUM's gets this tier, which is why HIGH also
        // includes it.
        if ( currentLevel.ordinal >= InfoLevel.MEDIUM.ordinal) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                mediumInfo[Key.SOFTWARE_OS_VERSION_SECURITY_PATCH.key()] = Build.VERSION.SECURITY_PATCH.toString()
            }
            mediumInfo[Key.SOFTWARE_OS_VERSION_INCREMENTAL.key()] = Build.VERSION.INCREMENTAL.toString()
        }

        return mediumInfo.toMap()
    }

    private fun getHighSoftwareInfo(currentLevel: InfoLevel) : Map<String,String> {

        val highInfo = mutableMapOf<String,String>()
        if ( currentLevel.ordinal >= InfoLevel.HIGH.ordinal) {
            // Codename and preview SDK number are added only on API 23 and up, even at the high
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                highInfo[Key.SOFTWARE_OS_VERSION_CODENAME.key()] = Build.VERSION.CODENAME.toString()
                highInfo[Key.SOFTWARE_OS_VERSION_PREVIEW_SDK_INT.key()] = Build.VERSION.PREVIEW_SDK_INT.toString()
            }
        }
        return highInfo.toMap()
    }

}
