/*
 * Wraps one MediationNetwork so that its initialization is serialized and remembered and every
 * call into it runs on the main dispatcher. Callers go through initIfRequired and the three create
 * methods, each of which suspends while the call switches to dispatchers.main. The only shared
 * state is the mutex and the initialized flag, which only initIfRequired touches.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.lang.ref.WeakReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One network as the SDK uses it: initialized at most once (a failed init is tried again on the
 * next call), with its SDK calls made on the main thread.
 */
class MediationNetworkWrapper(
    private val network: MediationNetwork,
    private val dispatchers: CoroutineDispatchers
) {
    /**
     * Held across the whole init, so a concurrent caller waits and then finds initialized set
     * instead of starting the network's SDK a second time.
     */
    private val initMutex = Mutex()

    /**
     * Set only inside the mutex and only after a success.
     */
    @Volatile
    private var initialized = false

    /**
     * The network itself, which may also be a client or server bidder.
     */
    val bidderNetwork: MediationNetwork
        get() = network

    /**
     * Returns success at once when already initialized; otherwise it returns the network's own
     * initialize result unchanged, error included.
     */
    suspend fun initIfRequired(
        partner: InitPartner,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, Unit> = initMutex.withLock {
        if (initialized) return@withLock success(Unit)
        // Taken before the switch to main, so the recorded time includes any wait for the main
        // thread: a start at 1000 ms and an end at 1250 ms records 250.
        val startTime = System.currentTimeMillis()
        val result = withContext(dispatchers.main) {
            network.initialize(partner, application, activityWeakReference)
        }
        // A failure changes no state and records no stats, so the next call runs initialize again.
        if (result is Either.Success) {
            initialized = true
            // The started partner (and its start time in ms) reaches the requests' app status.
            StatsRepositoryDefault.getInstance().addInitializedNetwork(partner.name, System.currentTimeMillis() - startTime)
        }
        result
    }

    /**
     * The result is the network's answer as given, including the UnsupportedType default when the
     * network has no banner support.
     */
    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, BannerAdapter> = withContext(dispatchers.main) {
        network.createBannerAdapter(bannerSize, params, application, activityWeakReference)
    }

    /**
     * Same as the banner case: a network without interstitial support answers UnsupportedType.
     */
    suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, InterstitialAdapter> = withContext(dispatchers.main) {
        network.createInterstitialAdapter(params, application, activityWeakReference)
    }

    /**
     * Same again for rewarded: a network without rewarded support answers UnsupportedType.
     */
    suspend fun createRewardedAdapter(
        params: Map<String, String>,
        application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ): Either<AdapterLoadError, RewardedAdapter> = withContext(dispatchers.main) {
        network.createRewardedAdapter(params, application, activityWeakReference)
    }
}
