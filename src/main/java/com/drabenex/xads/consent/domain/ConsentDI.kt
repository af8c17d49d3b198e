/*
 * Wires the consent actions by hand around one ConsentRepository, which every GetConsent and
 * ChangeConsent it creates shares. As a result, a change made through one is visible to the
 * others. init must come before changeConsent, which reads the lateinit application; getConsent
 * needs no init.
 */
package com.drabenex.xads.consent.domain

import android.app.Application

import com.drabenex.xads.consent.action.ChangeConsent
import com.drabenex.xads.consent.action.GetConsent
import com.drabenex.xads.consent.networks.AdNetworksManager
import com.drabenex.xads.consent.networks.entities.AdNetworkProvider
import com.drabenex.xads.consent.networks.infrastructure.repository.ApplicationAdNetworksRepository
import com.drabenex.xads.consent.repository.ConsentRepository

import java.util.ServiceLoader

object ConsentDI {

    private lateinit var application: Application

    private val repository = ConsentRepository()

    fun init(application: Application) {
        this.application = application
    }

    fun getConsent(): GetConsent {
        return GetConsent(repository)
    }

    fun changeConsent(): ChangeConsent {
        // This is a function, not a list: the ServiceLoader lookup runs only when whoever holds it
        // invokes it, not here.
        val adNetworkProviders = getAdNetworkProviders()
        val adNetworksManager =
            provideAdNetworksManager(application, adNetworkProviders)
        return ChangeConsent(repository, adNetworksManager)
    }

    private fun getAdNetworkProviders() = {
        ServiceLoader.load(AdNetworkProvider::class.java).toList()
    }

    private fun provideAdNetworksManager(
        application: Application,
        adNetworkProviders: () -> List<AdNetworkProvider>
    ): AdNetworksManager {
        val adNetworksRepository =
            ApplicationAdNetworksRepository(application, adNetworkProviders)
        return AdNetworksManager(adNetworksRepository)
    }
}
