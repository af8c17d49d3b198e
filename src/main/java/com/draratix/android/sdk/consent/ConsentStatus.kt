package com.draratix.android.sdk.consent

/**
 * Consent as the DraraTix adapter receives it; `consent` is the value written to its extras
 * (0 = unknown, as XMediator's consent default).
 */
enum class ConsentStatus(val consent: Int) {
    CONSENT_STATUS_UNKNOWN(0)
}
