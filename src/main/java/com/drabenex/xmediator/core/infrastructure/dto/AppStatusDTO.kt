/*
 * Builds a snapshot of app state for requests: get reads memory, lifecycle and custom device
 * properties into one map, asks the stats repository singleton for its networks, and copies both
 * into the Gson-mapped fields. Each call queries again, so the values reflect the moment of the
 * call.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecycleProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.retrieve
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.google.gson.annotations.SerializedName

class AppStatusDTO(
    @SerializedName("visibility")
    val visibility: String,

    @SerializedName("ready_partners")
    val readyPartners: List<String>?,

    @SerializedName("memory_app_usage")
    val memoryAppUsage: Int?,

    @SerializedName("memory_app_free_percentage")
    val memoryAppFree: Int?,

    @SerializedName("memory_app_threshold")
    val memoryAppThreshold: Int?,

    @SerializedName("anr_total")
    val anrTotal: Int?,

    @SerializedName("crash_total")
    val crashTotal: Int?
) {

    companion object {

        /**
         * Needs StatsRepositoryDefault.getInstance() to be usable at call time; property lookups
         * pass null as the fallback, so absent memory, ANR or crash values stay null rather than
         * becoming zero.
         */
        fun get(): AppStatusDTO {
            val infoMap: Map<String, Any?> = DeviceProperties.getInfoMap(
                providers = listOf(
                    MemoryProvider::class,
                    LifecycleProvider::class,
                    CustomProvider::class
                )
            )
            // Arguments go in constructor order by position; an empty network list becomes null
            // for ready_partners, and memory_app_threshold is filled from Key.MEMORY_APP_MAX
            // rather than from a threshold key.
            return AppStatusDTO(
                infoMap.retrieve(Key.LIFECYCLE_APP_VISIBILITY, ""),
                StatsRepositoryDefault.getInstance().getNetworks().takeIf { it.isNotEmpty() },
                infoMap.retrieve(Key.MEMORY_APP_USAGE, null),
                infoMap.retrieve(Key.MEMORY_APP_FREE_PERCENTAGE, null),
                infoMap.retrieve(Key.MEMORY_APP_MAX, null),
                infoMap.retrieve(Key.TOTAL_ANR, null),
                infoMap.retrieve(Key.TOTAL_CRASH, null)
            )
        }
    }
}
