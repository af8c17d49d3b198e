/*
 * Starts each mediation SDK on demand by scanning the ad space configurations for a matching
 * serverInternal name. Each public initializer first runs its predicate on Dispatchers.Default. It
 * then calls the matching initializer object and returns that Job, or null when no configuration
 * names the server. The three SDKs are checked independently, so the caller decides which ones run
 * and in what order.
 */
package com.drabenex.builder.mediators.domain

import android.app.Activity
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.google.infrastructure.GAMInitializer
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.mopub.MopubInitializerRefactored
import com.drabenex.xads.xmediator.XMediatorInitializer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class MediatorInitializationServiceDefault(override val coroutineContext: CoroutineContext = MainScope().coroutineContext) : CoroutineScope, MediatorInitializationService {

    override suspend fun initializateMopubIfNeeded(configurations: List<AdSpaceConfiguration>, activity: Activity): Job? =
        mopubShouldBeInitialized(configurations).takeIf { it }?.let {
            // This runs only after a mopub entry was found, so the lookup always matches; the id
            // of the first such configuration becomes the ad unit.
            getSomeMopubAdUnit(configurations).let { adUnit ->
                MopubInitializerRefactored.initialize(activity, adUnit)
            }
        }

    /**
     * Either "admob" or "dfp" turns GAM on; for example, configurations whose servers are
     * ["xmediator", "dfp"] yield true here.
     */
    override suspend fun initializateGamIfNeeded(configurations: List<AdSpaceConfiguration>, activity: Activity): Job? =
        if (gamShouldBeInitialized(configurations)) GAMInitializer.initialize(activity)
        else null

    override suspend fun initializateXmediatorIfNeeded(
        configurations: List<AdSpaceConfiguration>,
        activity: Activity,
        appId: String,
        debug: Boolean,
        customSegmentProperties: CustomSegmentProperties
    ): Job? =
        if (xmediatorShouldBeInitialized(configurations)) XMediatorInitializer.initialize(
            activity, appId, "", debug, customSegmentProperties
        )
        else null

    suspend fun mopubShouldBeInitialized(configurations: List<AdSpaceConfiguration>): Boolean =
        withContext(Dispatchers.Default) {
            existInternalServer(configurations, listOf("mopub"))
        }

    suspend fun gamShouldBeInitialized(configurations: List<AdSpaceConfiguration>): Boolean =
        withContext(Dispatchers.Default) {
            existInternalServer(configurations, listOf("admob", "dfp"))
        }

    suspend fun xmediatorShouldBeInitialized(configurations: List<AdSpaceConfiguration>): Boolean =
        withContext(Dispatchers.Default) {
            existInternalServer(configurations, listOf("xmediator"))
        }

    /**
     * True when at least one configuration's serverInternal exactly equals a listed name, with
     * case-sensitive comparison; an empty configuration list gives false.
     */
    private fun existInternalServer(
        configurations: List<AdSpaceConfiguration>,
        internalServers: List<String>
    ): Boolean =
        configurations.filter { it.serverInternal in internalServers }.size > 0

    suspend fun getSomeMopubAdUnit(configurations: List<AdSpaceConfiguration>): String =
        withContext(Dispatchers.Default) {
            // first throws if no configuration is "mopub", so callers should check
            // mopubShouldBeInitialized beforehand, as initializateMopubIfNeeded does.
            configurations.first { it.serverInternal == "mopub" }.id
        }

}
