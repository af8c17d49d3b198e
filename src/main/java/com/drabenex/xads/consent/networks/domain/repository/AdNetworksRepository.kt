/*
 * Source of ad network instances: either all of them or only those that accept consent.
 */
package com.drabenex.xads.consent.networks.domain.repository

import com.drabenex.xads.consent.networks.entities.AdNetwork
import com.drabenex.xads.consent.networks.entities.ConsentAware

interface AdNetworksRepository {
    fun findConsentAwareAdNetworks(): List<ConsentAware>
    fun findAllNetworks(): List<AdNetwork>
}
