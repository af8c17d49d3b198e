/*
 * Runs SDK startup for mediation networks. It fetches an init configuration from the repository,
 * stores its timeouts, stats and partner list in the shared session parameters, then initializes
 * the early-init partners in parallel. A failed fetch becomes InitResult.Error.RequestFailed, and
 * no network is touched. Otherwise the result is InitResult.Success, holding one NetworkInitResult
 * per early-init partner.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.initialization.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.StatsParams
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationRepositoryDefaultV2
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * currentTime is an injectable clock; within this class it only drives the elapsed-time log in
 * attemptNetworkInit.
 */
@Suppress("opt_in_usage")
internal class InitializeV2(
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val initializationRepositoryV2: InitializationRepositoryDefaultV2,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    internal val currentTime: () -> Long = { System.currentTimeMillis() },
) {
    // Both branches of the fold already hold an InitResult, so the Either collapses to whichever
    // is present: the request error, or the success from initializeNetworks.
    suspend operator fun invoke(initRequest: InitRequest): InitResult {
        return fetchInitConfigurations(initRequest)
            .flatMap { initializeNetworks(it) }
            .fold(
                mapError = {
                    it
                },
                mapSuccess = {
                    it
                }
            )
    }

    // Any repository failure is flattened to RequestFailed, so its cause does not reach the
    // caller.
    private suspend fun fetchInitConfigurations(initRequest: InitRequest): Either<InitResult.Error, InitResponse> {
        return initializationRepositoryV2.find(initRequest)
            .fold(
                mapError = {
                    error(InitResult.Error.RequestFailed)
                },
                mapSuccess = {
                    success(it)
                }
            )
    }

    private suspend fun initializeNetworks(initResponse: InitResponse): Either<InitResult.Error, InitResult> =
        coroutineScope {
            XMediatorLogger.info { "Pre-initializing networks parallel: [ ${initResponse.partners.joinToString(", ") { it.name }} ]" }

            // Session parameters are written before calculateStats runs and before any adapter
            // starts initializing.
            setInitParams(initResponse)
            StatsRepositoryDefault.getInstance().calculateStats()

            // Only partners whose earlyInit is exactly true run; false or null get no entry in the
            // results, so an empty partner list still yields Success with an empty list.
            val results = initResponse.partners
                .filter { it.earlyInit == true }
                .map { partner ->
                    async {
                        // withTimeoutOrNull reads initTimeout as milliseconds and applies it
                        // separately to each partner while all run at once; an overrun gives null,
                        // and that partner is reported with InitTimeout instead.
                        withTimeoutOrNull(initResponse.initTimeout) {
                            attemptNetworkInit(partner)
                        } ?: NetworkInitResult.create(
                            partner.name,
                            error(AdapterLoadError.InitTimeout)
                        )
                    }
                }.awaitAll()

            success(InitResult.Success(results))
        }

    private fun setInitParams(initResponse: InitResponse) {
        SessionParamsRepositoryDefault.initParams =
            InitParams(
                timeToInitAdapters = initResponse.initTimeout,
                timeToWaitAuction = initResponse.auctionTimeout
            )
        SessionParamsRepositoryDefault.statsParams = StatsParams.fromStats(initResponse.stats)
        SessionParamsRepositoryDefault.partners = initResponse.partners
        // retryLoad is replaced only when the response carries one; a null keeps the value already
        // stored.
        initResponse.retryLoad?.let {
            SessionParamsRepositoryDefault.retryLoad = it
        }
    }

    // initTime defaults to the clock at call entry, so the log covers wrapper lookup plus init:
    // start at 1000 and finish at 1250 logs 250 ms.
    private suspend fun attemptNetworkInit(
        partner: Partner,
        initTime: Long = currentTime(),
    ): NetworkInitResult {
        // If no wrapper is found for the classname, flatMap short-circuits, and that error goes
        // into the result without an init attempt.
        val either = mediationNetworkWrapperProvider
            .get(partner.classname)
            .flatMap { wrapper ->
                wrapper.initIfRequired(
                    partner.toInitPartner(),
                    application,
                    activityWeakReference
                )
            }
        val result = NetworkInitResult.create(partner.name, either)

        XMediatorLogger.info { "Pre-initializing networks: ${result.name} -> ${currentTime() - initTime} ms" }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    private fun getBiddersParams(partner: Partner): Map<String, Any> {
        val params = mutableMapOf<String, Any>()
        partner.bidConfig?.let { bidConfig ->
            params.putAll(mapOf(
                "bid_slots" to bidConfig
            ))
        }
        // Map plus lets the right side win on duplicate keys, so a bidConfig replaces any
        // bid_slots already in partner.params; with no bidConfig the result is a copy of params.
        return partner.params.toMutableMap() + params
    }
}
