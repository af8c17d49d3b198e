/*
 * Enumerates custom property keys; toString returns key(), so string use matches the key form.
 */
package com.drabenex.android.xmediator.device_properties.domain

enum class CustomKey {
        NETWORK_READY,
        ROUND_TRIP_LATENCY,
        PRIVACY_CONSENT,
        ADS_IFA,
        TAG_BI,
        TAG_CAMPAIGN,
        TAG_ADMANAGER;

        override fun toString(): String {
                return this.key()
        }

}
