/*
 * The user's consent state: not required, or given for personalized or non-personalized ads.
 */
package com.drabenex.ads.core.consent.domain

enum class ConsentStatus {
    NotRequired, PersonalizedAds, NonPersonalizedAds
}
