/*
 * Pre-API-24 fallback that listens for connectivity change broadcasts and stores the classified
 * network type in a companion-level map, which getInfoMap returns as is. Because that map lives in
 * the companion object, every instance shares it and sees the last value written by any receiver.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.mapOf

internal class NetworkProviderServiceLegacy : PropertyProvider {

    companion object {
        var legacyConnectionType: Map<String,String> = mapOf(NetworkType.UNAVAILABLE)
    }

    private lateinit var application: Application

    override fun initialize(application: Application) {
        this.application = application
        // receiver already exists here, because property initializers run at construction.
        this.application.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun close() {
        try {
            application.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String,String> = legacyConnectionType

    class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If no ConnectivityManager is available, the cast-or-return exits early and the
            // previous connection type is kept.
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                    ?: return

            legacyConnectionType = ConnectivityClassifier.getType(connectivityManager.activeNetworkInfo)
        }
    }

    private val receiver = NetworkReceiver()
}
