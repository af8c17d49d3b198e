/*
 * Process-wide entry point that wires the network stack: init builds a repository over providers
 * found by ServiceLoader, then wraps it in a manager and an InitializeNetworks action. init must
 * run first; initializeAll then loads every network on the calling thread, while initializeIO does
 * the same on the IO dispatcher.
 */
package com.drabenex.xads.consent.networks.domain

import android.app.Application

import com.drabenex.xads.consent.networks.AdNetworksManager
import com.drabenex.xads.consent.networks.domain.action.InitializeNetworks
import com.drabenex.xads.consent.networks.entities.AdNetworkProvider
import com.drabenex.xads.consent.networks.infrastructure.repository.ApplicationAdNetworksRepository

import java.util.ServiceLoader

object AdNetworks {
    /**
     * Unset until init runs, so calling either initialize method before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var initializeNetworks: InitializeNetworks

    fun init(application: Application) {
        initializeNetworks = InitializeNetworks(
            provideAdNetworksManager(
                application,
                getAdNetworkProviders()
            )
        )
    }

    fun initializeAll(){
        initializeNetworks()
    }

    suspend fun initializeIO(){
        initializeNetworks.init()
    }

    private fun provideAdNetworksManager(
        application: Application,
        adNetworkProviders: () -> List<AdNetworkProvider>
    ): AdNetworksManager {
        return AdNetworksManager(
            ApplicationAdNetworksRepository(
                application, adNetworkProviders
            )
        )
    }

    private fun getAdNetworkProviders(): () -> List<AdNetworkProvider> =
        { ServiceLoader.load(AdNetworkProvider::class.java).toList() }

}
