/*
 * Builds networks by calling the provider lambda and asking each provider for its network, using
 * the stored Application.
 */
package com.drabenex.xads.consent.networks.infrastructure.repository

import android.app.Application

import com.drabenex.xads.consent.networks.domain.repository.AdNetworksRepository
import com.drabenex.xads.consent.networks.entities.AdNetwork
import com.drabenex.xads.consent.networks.entities.AdNetworkProvider
import com.drabenex.xads.consent.networks.entities.ConsentAware

class ApplicationAdNetworksRepository(
    private val application: Application,
    private val adNetworkProviders: () -> List<AdNetworkProvider>
) : AdNetworksRepository {

    override fun findConsentAwareAdNetworks(): List<ConsentAware> {
        // Each call reruns the provider lambda and getNetwork, so results are not cached; this
        // list keeps only the networks that also implement ConsentAware.
        return adNetworkProviders()
            .map { it.getNetwork(application) }
            .filterIsInstance<ConsentAware>()
    }

    override fun findAllNetworks(): List<AdNetwork> {
        return adNetworkProviders().map { it.getNetwork(application) }
    }

}
