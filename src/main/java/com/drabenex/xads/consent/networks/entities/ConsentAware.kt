/*
 * A network's ability to be told whether personalized ads are allowed.
 */
package com.drabenex.xads.consent.networks.entities

interface ConsentAware {
    fun setPersonalizedAdsAllowed(personalizedAdsAllowed: Boolean)
}
