/*
 * Pushes the user's ad-consent decision into each network that accepts it, and triggers network
 * initialization. Both steps go through the repository, which builds the network objects again
 * from their providers on each call.
 */
package com.drabenex.xads.consent.networks

import com.drabenex.ads.core.consent.domain.ConsentStatus
import com.drabenex.xads.consent.networks.domain.repository.AdNetworksRepository
import com.drabenex.xads.consent.networks.entities.AdNetwork
import com.drabenex.xads.logger.AdsLogger

class AdNetworksManager(private val adNetworksRepository: AdNetworksRepository) {

    fun forwardConsentToNetworks(consentStatus: ConsentStatus) {
        // NotRequired leaves all networks untouched; any status other than PersonalizedAds sends
        // false, so ads are not personalized.
        if (consentStatus != ConsentStatus.NotRequired) {
            val usePersonalizedAds = consentStatus == ConsentStatus.PersonalizedAds
            val networks = adNetworksRepository.findConsentAwareAdNetworks()
            networks.forEach { it.setPersonalizedAdsAllowed(usePersonalizedAds) }
            AdsLogger.debug("AdNetworksManager", "Consent Forwarded to: ${networks.map { it as AdNetwork }.map { it.getName() }
                .joinToString(",")}")
        }
    }

    fun initializeAdNetwork() {
        /* Loading every network through its provider initializes it; the result is not needed */
        adNetworksRepository.findAllNetworks()
    }

}
