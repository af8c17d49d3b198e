/*
 * Turns one waterfall instance into an Either result that carries a latency, and on success the
 * loadable and its creative id. Creation errors, network errors and timeouts all become
 * AdapterLoadResult.Failure. Adapter calls (load, and detach plus destroy after a timeout) are
 * posted to the main looper by runOnMainThread, while the waiting happens in the calling
 * coroutine.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.interstitial.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The params map is built with plus, so this entry replaces any value the configuration already
 * had under the same key.
 */
internal const val AD_INSTANCE_UUID = "ad_instance_uuid"

/**
 * Loads one waterfall instance: gets the network of its classname, builds its Loadable through the
 * format's LoadableFactory (the params carry this ad's id under AD_INSTANCE_UUID), starts the load
 * on the main thread and waits for the outcome at most the instance's timeout. A load that times
 * out is detached and destroyed.
 */
internal class AdapterLoader(
    private val uuid: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val dispatchers: CoroutineDispatchers,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity?>,
    private val loadableFactory: LoadableFactory,
) {

    suspend fun load(
        adType: AdType,
        config: WaterfallAdapterConfiguration
    ): Either<AdapterLoadResult.Failure, AdapterLoadResult.Success> {
        // Latency is counted from entry, so it covers partner init, creation and waiting. A
        // network failing 300 ms after load was called reports about 300 ms.
        val startTime = System.currentTimeMillis()
        fun latency() = Duration.fromMilliseconds(System.currentTimeMillis() - startTime)

        // A creation error returns at once; no loadable exists, so there is nothing to detach or
        // destroy.
        val loadable = when (val created = createLoadable(config)) {
            is Either.Error -> return error(AdapterLoadResult.Failure(latency(), created.error))
            is Either.Success -> created.value
        }
        // If neither callback resumes awaitLoad within config.timeout, the wait is cancelled and
        // outcome is null.
        val outcome = withTimeoutOrNull(config.timeout) { awaitLoad(loadable) }
        return when (outcome) {
            null -> {
                // The listener is cleared before destroy, and both run in one posted block, so a
                // late callback after a timeout has no listener to reach. The block is only
                // posted, so the Timeout failure is returned before destroy actually runs.
                runOnMainThread {
                    loadable.loadListener = null
                    loadable.destroy()
                }
                error(AdapterLoadResult.Failure(latency(), AdapterLoadError.Timeout))
            }
            is Either.Error -> error(AdapterLoadResult.Failure(latency(), outcome.error))
            is Either.Success -> success(AdapterLoadResult.Success(latency(), loadable, outcome.value))
        }
    }

    /**
     * A provider error for the classname, or a failed partner init, stops the chain before the
     * factory is asked for a loadable.
     */
    private suspend fun createLoadable(config: WaterfallAdapterConfiguration): Either<AdapterLoadError, Loadable> =
        when (val wrapper = cachingMediationNetworkWrapperProvider.get(config.classname)) {
            is Either.Error -> error(wrapper.error)
            // The session's partner of this classname is started first (once), as the bidders do;
            // a network with no partner in the init answer loads unstarted.
            is Either.Success -> (SessionParamsRepositoryDefault.partners.find { it.classname == config.classname }
                ?.let { wrapper.value.initIfRequired(it.toInitPartner(), application, activityWeakReference) }
                ?: success(Unit)).flatMap {
                // copy leaves the caller's configuration untouched; only the copy given to the
                // factory carries the uuid.
                loadableFactory.create(
                    wrapper.value,
                    config.copy(params = config.params + (AD_INSTANCE_UUID to uuid)),
                    application,
                    activityWeakReference
                )
            }
        }

    /**
     * Resumes with the creative id on a fill, or with the network's error.
     */
    private suspend fun awaitLoad(loadable: Loadable): Either<AdapterLoadError, String?> =
        suspendCancellableCoroutine { continuation ->
            loadable.loadListener = object : LoadableListener {
                // After a timeout cancels the wait, or after the other callback has already
                // resumed, isActive is false and the call is dropped. Resuming twice would throw.
                override fun onLoaded(creativeId: String?) {
                    if (continuation.isActive) continuation.resume(success(creativeId))
                }

                override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
                    if (continuation.isActive) continuation.resume(error(adapterLoadError))
                }
            }
            // The listener is set before load is posted, so even an immediate callback finds it.
            runOnMainThread { loadable.load() }
        }
}

/**
 * The block is always posted, even when called from the main thread, and this returns without
 * waiting for it to run.
 */
private fun runOnMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
