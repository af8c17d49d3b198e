/*
 * Builds a Gson payload that carries the privacy consent value read from the device properties.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.retrieve
import com.google.gson.annotations.SerializedName

class PrivacyDTO(
    @SerializedName("consent") val consent: Int
) {
    companion object {
        /**
         * Each call reads a fresh info map limited to CustomProvider and asks retrieve for
         * PRIVACY_CONSENT, with 0 passed as the default.
         */
        fun get() = PrivacyDTO(
            DeviceProperties.getInfoMap(
                listOf(
                    CustomProvider::class
                )
            ).retrieve(
                key = CustomKey.PRIVACY_CONSENT,
                default = 0
            )
        )
    }
}
