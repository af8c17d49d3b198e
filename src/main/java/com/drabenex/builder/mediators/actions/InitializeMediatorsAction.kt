/*
 * Starts mediator initialization for a list of ad space configurations. The class is its own
 * coroutine scope, by default a main-thread scope. execute launches a coroutine in that scope. The
 * coroutine asks the initialization service for up to three jobs, for Mopub, GAM and XMediator,
 * and waits for whichever ones the service actually started.
 */
package com.drabenex.builder.mediators.actions

import android.app.Activity
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.builder.XMediatorConfiguration
import com.drabenex.builder.mediators.domain.MediatorInitializationService
import com.drabenex.builder.mediators.domain.MediatorInitializationServiceDefault
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class InitializeMediatorsAction(
    private val xmediatorConfiguration: XMediatorConfiguration,
    private val debug: Boolean,
    override val coroutineContext: CoroutineContext = MainScope().coroutineContext,
    private val mediatorInitializationService: MediatorInitializationService = MediatorInitializationServiceDefault()
) : CoroutineScope {
    /**
     * The launched Job is returned without waiting for it, so callers must join it to know
     * initialization finished; cancelling the scope's context cancels it.
     */
    suspend fun execute(
        configurations: List<AdSpaceConfiguration>,
        activity: Activity,
        customSegmentProperties: CustomSegmentProperties
    ): Job =
        launch {
            initializeMediatorServices(configurations, activity, customSegmentProperties)
        }

    internal suspend fun initializeMediatorServices(
        configurations: List<AdSpaceConfiguration>,
        activity: Activity,
        customSegmentProperties: CustomSegmentProperties
    ) {
        // A null from any service call means no job was started for that mediator and is dropped;
        // joinAll suspends until every remaining job completes, returning at once if none remain.
        listOfNotNull(
            mediatorInitializationService.initializateMopubIfNeeded(configurations, activity),
            mediatorInitializationService.initializateGamIfNeeded(configurations, activity),
            mediatorInitializationService.initializateXmediatorIfNeeded(
                configurations,
                activity,
                xmediatorConfiguration.appId,
                debug,
                customSegmentProperties
            )
        ).joinAll()
    }
}
