/*
 * Builds the device description sent with requests. get takes a property map and a caller-supplied
 * XIfaProvider, then fills each field from the map with a per-field fallback. By default the map
 * is gathered from the software, hardware, network, memory and custom providers at
 * InfoLevel.UNSET. The private constructor means instances come only from get, and get suspends
 * because the XIfaProvider lookup suspends.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwareProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.retrieve
import com.google.gson.annotations.SerializedName

/**
 * Private so every instance is built through get, which keeps the fixed os value and the fallback
 * rules in one place.
 */
class DeviceDTO private constructor(
    @SerializedName("country")
    val country: String,

    @SerializedName("ua")
    val ua: String,

    @SerializedName("device_type")
    val deviceType: String,

    @SerializedName("make")
    val make: String,

    @SerializedName("model")
    val model: String,

    @SerializedName("os")
    val os: String,

    @SerializedName("osv")
    val osv: String,

    @SerializedName("osvr")
    val osvr: String,

    @SerializedName("hwv")
    val hwv: String,

    @SerializedName("h")
    val h: Int,

    @SerializedName("w")
    val w: Int,

    @SerializedName("ppi")
    val ppi: Int,

    @SerializedName("ifa")
    val ifa: String,

    @SerializedName("x_ifa")
    val xifa: String,

    @SerializedName("connection_type")
    val connectionType: String,

    @SerializedName("memory_total")
    val memoryTotal: Int,

    @SerializedName("memory_free")
    val memoryFree: Int,

    @SerializedName("memory_threshold")
    val memoryThreshold: Int
) {
    companion object {

        /**
         * Used as a Kotlin default argument, so this map is fetched fresh on every get call that
         * omits infoMap; callers can pass their own map instead.
         */
        private fun defaultInfoMap(): Map<String, Any?> =
            DeviceProperties.getInfoMap(
                providers = listOf(
                    SoftwareProvider::class,
                    HardwareProvider::class,
                    NetworkProvider::class,
                    MemoryProvider::class,
                    CustomProvider::class
                ),
                infoLevel = InfoLevel.UNSET
            )

        /**
         * Suspends only for xifaProvider.provide(); every other field is read synchronously from
         * infoMap.
         */
        suspend fun get(
            infoMap: Map<String, Any?> = defaultInfoMap(),
            xifaProvider: XIfaProvider
        ): DeviceDTO {
            // Fallbacks are empty strings, "0" for both OS versions, -1 for the memory values and
            // 0 for sizes and density, and a density of 0 yields phone. The density key is read
            // twice, once for device_type and once for ppi; for example, 480 dpi gives tablet,
            // while exactly 420 gives phone.
            return DeviceDTO(
                country = infoMap.retrieve(Key.SOFTWARE_COUNTRY, ""),
                ua = infoMap.retrieve(Key.SOFTWARE_USER_AGENT, ""),
                deviceType = getDeviceType(infoMap.retrieve(Key.HARDWARE_DENSITY_DPI, 0)),
                make = infoMap.retrieve(Key.HARDWARE_BRAND, ""),
                model = infoMap.retrieve(Key.HARDWARE_MODEL, ""),
                os = "android",
                osv = infoMap.retrieve(Key.SOFTWARE_OS_VERSION, "0"),
                osvr = infoMap.retrieve(Key.SOFTWARE_OS_VERSION_RELEASE, "0"),
                hwv = infoMap.retrieve(Key.HARDWARE_HWD, ""),
                h = infoMap.retrieve(Key.HARDWARE_PIXELS_HEIGHT, 0),
                w = infoMap.retrieve(Key.HARDWARE_PIXELS_WIDTH, 0),
                ppi = infoMap.retrieve(Key.HARDWARE_DENSITY_DPI, 0),
                ifa = infoMap.retrieve(CustomKey.ADS_IFA, ""),
                xifa = xifaProvider.provide(),
                connectionType = infoMap.retrieve(Key.CONNECTION_TYPE, ""),
                memoryTotal = infoMap.retrieve(Key.MEMORY_TOTAL, -1),
                memoryFree = infoMap.retrieve(Key.MEMORY_FREE, -1),
                memoryThreshold = infoMap.retrieve(Key.MEMORY_THRESHOLD, -1),
            )
        }

        // Screens denser than 420 dpi are reported as tablets
        private fun getDeviceType(dpi: Int): String = if (dpi > 420) "tablet" else "phone"
    }

    /**
     * Supplied by the caller so the x_ifa value can come from an asynchronous source; its result
     * is stored as-is.
     */
    interface XIfaProvider {
        suspend fun provide(): String
    }
}
