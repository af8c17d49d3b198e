/*
 * Initializes ad mediation networks in two stages: it fetches init configurations from the
 * repository, then starts every configured network concurrently. Each network attempt runs under
 * its own timeout. A timed-out or failed network becomes a failed NetworkInitResult for that
 * network instead of failing the whole call. Once configurations are fetched, the caller gets a
 * successful InitResult listing every network in configuration order.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitError
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.initialization.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorLogger

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

class Initialize(
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val initializationRepository: InitializationRepository,
    private val applicationContext: Context,
    private val activity: Activity,
) {

    suspend operator fun invoke(initRequest: InitRequest): Either<InitError, InitResult> {
        val configurations = fetchInitConfigurations(initRequest)
        // Network initialization runs only on the list produced by a successful fetch.
        return configurations.then {
            initializeNetworks(it)
        }
    }

    internal suspend fun fetchInitConfigurations(initRequest: InitRequest): Either<InitError, List<InitConfiguration>> {
        return initializationRepository
            .find(initRequest)
            .mapError {
                // The repository's error detail is dropped here, so callers see only a bare
                // InitError.
                InitError()
            }
    }

    private suspend fun initializeNetworks(
        initConfigurations: List<InitConfiguration>
    ) = coroutineScope {
        XMediatorLogger.log {
            "Pre-initializing networks: [ " + initConfigurations.joinToString(", ") { it.name } + " ]"
        }
        // Networks are initialized in parallel; one that exceeds its timeout is reported as InitTimeout
        val results = initConfigurations.map { configuration ->
            async {
                // After configuration.timeout milliseconds, withTimeoutOrNull cancels the attempt
                // and returns null. The elvis operator turns that null into an InitTimeout result.
                // attemptNetworkInit itself never returns null.
                withTimeoutOrNull(configuration.timeout) {
                    attemptNetworkInit(configuration)
                } ?: NetworkInitResult.create(configuration.name, error(AdapterLoadError.InitTimeout))
            }
        }.awaitAll()

        // The results keep the order of initConfigurations, and an empty list gives an empty
        // successful InitResult. An exception thrown inside one attempt cancels its siblings
        // through coroutineScope.
        InitResult(results).success()
    }

    private suspend fun attemptNetworkInit(initConfiguration: InitConfiguration): NetworkInitResult {
        // If no wrapper is found for the classname, initIfRequired is skipped and that error
        // becomes the network's result under its configured name.
        return mediationNetworkWrapperProvider.get(initConfiguration.classname)
            .then {
                it.initIfRequired(
                    className = initConfiguration.classname,
                    networkParams = initConfiguration.params,
                    applicationContext = applicationContext,
                    activity = activity
                )
            }
            .let { NetworkInitResult.create(initConfiguration.name, it) }
    }
}
