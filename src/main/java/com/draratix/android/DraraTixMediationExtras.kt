/*
 * Holds an optional user id and a consent status and packs them into a Bundle under the
 * companion's keys. The user id entry is left out when it is null, but the consent entry is always
 * written, as the string form of its consent value.
 */
package com.draratix.android

import android.os.Bundle
import androidx.annotation.Keep
import com.draratix.android.sdk.consent.ConsentStatus

@Keep
class DraraTixMediationExtras(
    private var userId: String? = null,
    private var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
) {

    fun toBundle(): Bundle = Bundle().apply {
        userId?.let { putString(KEY_USER_ID, it) }
        putString(KEY_CONSENT_STATUS, consentStatus.consent.toString())
    }

    companion object {
        const val KEY_USER_ID = "userId"
        const val KEY_CONSENT_STATUS = "consentStatus"
    }
}
