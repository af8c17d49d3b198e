/*
 * Facade holding one ChangeConsent and one GetConsent built by ConsentDI. init must run before
 * change or consent, because their lateinit fields otherwise throw.
 */
package com.drabenex.xads.consent.domain

import android.app.Application

import com.drabenex.ads.core.consent.domain.ConsentStatus
import com.drabenex.xads.consent.action.ChangeConsent
import com.drabenex.xads.consent.action.GetConsent

object ConsentManager {

    private lateinit var changeConsent: ChangeConsent
    private lateinit var getConsent: GetConsent

    fun init(application: Application) {
        // ConsentDI.init must come first because changeConsent reads the application it stores.
        ConsentDI.init(application)
        changeConsent = ConsentDI.changeConsent()
        getConsent = ConsentDI.getConsent()
    }

    fun change(consentStatus: ConsentStatus) {
        changeConsent.invoke(consentStatus)
    }

    fun consent(): ConsentStatus {
        return getConsent.invoke()
    }

}
