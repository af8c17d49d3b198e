/*
 * Action that loads all networks, either directly when invoked or, from a coroutine, on the IO
 * dispatcher.
 */
package com.drabenex.xads.consent.networks.domain.action

import com.drabenex.xads.consent.networks.AdNetworksManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitializeNetworks(private val networkManager: AdNetworksManager) {

    operator fun invoke() = networkManager.initializeAdNetwork()

    suspend fun init() = withContext(Dispatchers.IO) { invoke() }
}
