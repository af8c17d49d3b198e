/*
 * Applies a new consent status by storing it in the repository first and then forwarding it to the
 * ad networks. Because of this order, reads already see the new value while it is being forwarded.
 */
package com.drabenex.xads.consent.action

import com.drabenex.ads.core.consent.domain.ConsentStatus
import com.drabenex.xads.consent.networks.AdNetworksManager
import com.drabenex.xads.consent.repository.ConsentRepository

class ChangeConsent(
    private val repository: ConsentRepository,
    private val adNetworkManager: AdNetworksManager
) {

    operator fun invoke(status: ConsentStatus) {
        repository.update(status)
        adNetworkManager.forwardConsentToNetworks(status)
    }
}
