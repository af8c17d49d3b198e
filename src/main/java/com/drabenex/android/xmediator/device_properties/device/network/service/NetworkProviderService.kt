/*
 * Tracks the default network through a ConnectivityManager callback and keeps the latest result in
 * a snapshot map, which getInfoMap returns without querying the system. initialize must run before
 * close, since both use the connectivity manager it sets. Until the first callback, the snapshot
 * reports UNAVAILABLE.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.android.xmediator.device_properties.domain.mapOf

@RequiresApi(Build.VERSION_CODES.N)
internal class NetworkProviderService : PropertyProvider {

    private var infoMap: Map<String,Any> = mapOf(NetworkType.UNAVAILABLE)
    /**
     * Each update swaps in a whole new map instead of editing the old one.
     */
    private val updateInfoMap: (Map<String,Any>)->Unit = { infoMap = it}
    private val connectivityCallback by lazy { ConnectivityCallback(updateInfoMap) }
    private lateinit var connectivityManager: ConnectivityManager

    override fun initialize(application: Application) {
        connectivityManager =
            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(connectivityCallback)
    }

    override fun close() {
        try {
            // Also reached if initialize never ran or the callback was already removed; the
            // resulting exceptions are swallowed, so close can be called repeatedly.
            connectivityManager.unregisterNetworkCallback(connectivityCallback)
        } catch (_: Exception) {
        }
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String,Any> = infoMap

    inner class ConnectivityCallback(private val updateInfoMap: (Map<String,Any>) -> Unit) :
        ConnectivityManager.NetworkCallback() {

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            val keysValues = mapOf(
                Key.DOWNSTREAM.key() to capabilities.linkDownstreamBandwidthKbps,
                Key.UPSTREAM.key() to capabilities.linkUpstreamBandwidthKbps,
            )
            // Classification reads the active network at callback time rather than the network
            // argument, then adds both bandwidth readings. On a duplicate key the bandwidth entry
            // wins, because plus prefers the right-hand map.
            updateInfoMap(ConnectivityClassifier.getType(connectivityManager.activeNetworkInfo) + keysValues)
        }

        override fun onLost(network: Network) {
            // Drops the bandwidth entries too, since the whole map is replaced.
            updateInfoMap(mapOf(NetworkType.UNAVAILABLE))
        }

    }


}
