/*
 * Fetches the device advertising id from Google Play services, returning an empty string when
 * limit ad tracking is on or the lookup throws.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdvertisingIdRetriever {
    /**
     * Runs on Dispatchers.IO because getAdvertisingIdInfo blocks and must not be called from the
     * main thread.
     */
    suspend fun retrieveAdvertisingId(context: Context): String = withContext(Dispatchers.IO) {
        val advertisingId = try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (info.isLimitAdTrackingEnabled) "" else info.id
        } catch (e: Exception) {
            log { "Failed to retrieve advertising id." }
            ""
        }
        log { "Retrieved advertising id successfully." }
        advertisingId
    }

    private fun log(message: () -> String) {
        XMediatorLogger.info { "AdvertisingIdRetriever: ${message()}" }
    }
}
