/*
 * Identity of an ad network: its display name and privacy-policy URL.
 */
package com.drabenex.xads.consent.networks.entities

interface AdNetwork {
    fun getName(): String

    fun getPrivacyPolicyUrl(): String
}
