/*
 * Turns a possibly null NetworkInfo into a network type map that both network services use,
 * classifying first by transport type and then, for mobile connections, by radio subtype.
 */
package com.drabenex.android.xmediator.device_properties.device.network.service

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.drabenex.android.xmediator.device_properties.domain.NetworkType
import com.drabenex.android.xmediator.device_properties.domain.mapOf

@Suppress("DEPRECATION")
internal object ConnectivityClassifier {

    /**
     * Null means there is no active network and gives UNAVAILABLE. Wi-Fi maps directly, and mobile
     * is refined by subtype. Any other transport, such as Ethernet, falls to MOBILE_UNKNOWN.
     * Example: TYPE_MOBILE with subtype NETWORK_TYPE_LTE yields MOBILE_4G.
     */
    fun getType(networkInfo: NetworkInfo?): Map<String,String> =
        when {
            networkInfo == null -> mapOf(NetworkType.UNAVAILABLE)
            networkInfo.type == ConnectivityManager.TYPE_WIFI -> mapOf(NetworkType.WIFI)
            networkInfo.type == ConnectivityManager.TYPE_MOBILE -> mapOf(getSubType(networkInfo.subtype))
            else -> mapOf(NetworkType.MOBILE_UNKNOWN)
        }

    /**
     * Groups subtype codes by generation. CDMA, EDGE, GPRS, GSM, iDEN and the EVDO/eHRPD family
     * count as 2G. HSPA variants, UMTS and TD-SCDMA count as 3G, LTE as 4G and NR as 5G. Any
     * unmatched code becomes MOBILE_UNKNOWN.
     */
    private fun getSubType(subType: Int): NetworkType = when (subType) {
        TelephonyManager.NETWORK_TYPE_1xRTT -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_CDMA -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EDGE -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EVDO_0 -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EVDO_A -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_EVDO_B -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_GPRS -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_HSDPA -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_HSPA -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_HSUPA -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_IDEN -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.MOBILE_4G
        TelephonyManager.NETWORK_TYPE_UMTS -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.MOBILE_2G
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.MOBILE_3G
        TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkType.MOBILE_UNKNOWN
        // IWLAN is cellular service carried over a WLAN, so it is reported as WIFI instead of as a
        // mobile generation.
        TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType.WIFI
        // 5G (NR)
        TelephonyManager.NETWORK_TYPE_NR -> NetworkType.MOBILE_5G
        else -> NetworkType.MOBILE_UNKNOWN

    }


}
