/*
 * Builds the Gson payload of segmentation tags. Tags set on the domain Segmentation take priority.
 * When that set is empty, tags are gathered instead from the device properties' custom provider
 * under three keys and merged. A key that fails to read adds nothing, so it does not abort the
 * payload.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.retrieve
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.annotations.SerializedName

class SegmentationDTO(
    @SerializedName("tags") val tags: Set<String>
) {
    companion object {
        fun from(segmentation: Segmentation): SegmentationDTO {
            // An empty tag set triggers the fallback to the device-stored tags.
            return if (segmentation.tags.isEmpty()) {
                get()
            } else {
                SegmentationDTO(tags = segmentation.tags)
            }
        }

        @Deprecated("use static from method")
        internal fun get(): SegmentationDTO {
            val deviceInfoMap = DeviceProperties.getInfoMap(
                listOf(CustomProvider::class),
                infoLevel = InfoLevel.HIGH
            )
            val tagBi = getTag(deviceInfoMap, CustomKey.TAG_BI)
            val tagCampaign = getTag(deviceInfoMap, CustomKey.TAG_CAMPAIGN)
            val tagAdManager = getTag(deviceInfoMap, CustomKey.TAG_ADMANAGER)

            // The set union drops any tag that is repeated across the three keys.
            return SegmentationDTO(tags = tagBi + tagCampaign + tagAdManager)
        }

        private fun getTag(deviceInfoMap: Map<String, *>, customKey: CustomKey): Set<String> {
            // Errors are logged with the key name and swallowed, so one bad entry leaves the tags
            // from the other keys intact.
            return try {
                deviceInfoMap.retrieve(customKey, emptySet<String>())
            } catch (exception: Exception) {
                XMediatorLogger.error { "(SegmentationDTO-${customKey.name}) ${exception.message}" }
                emptySet<String>()
            }
        }
    }
}
