/*
 * Returns the consent status currently held by the shared ConsentRepository.
 */
package com.drabenex.xads.consent.action

import com.drabenex.ads.core.consent.domain.ConsentStatus
import com.drabenex.xads.consent.repository.ConsentRepository

class GetConsent(private val repository: ConsentRepository) {

    operator fun invoke(): ConsentStatus {
        return repository.consent
    }
}
