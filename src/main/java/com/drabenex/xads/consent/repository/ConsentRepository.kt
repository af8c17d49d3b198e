/*
 * Holds one mutable consent status, starting as not required, read through consent and replaced by
 * update.
 */
package com.drabenex.xads.consent.repository

import com.drabenex.ads.core.consent.domain.ConsentStatus

class ConsentRepository(private var status: ConsentStatus = ConsentStatus.NotRequired) {

    val consent: ConsentStatus
        get() = status

    fun update(newStatus: ConsentStatus) {
        status = newStatus
    }
}
