/*
 * Declares how each ad mediation SDK gets started only when some ad space configuration needs it.
 */
package com.drabenex.builder.mediators.domain

import android.app.Activity
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import kotlinx.coroutines.Job

interface MediatorInitializationService {

    /**
     * Each method returns the initializer's Job, or null when no configuration asks for that SDK.
     */
    suspend fun initializateMopubIfNeeded(configurations: List<AdSpaceConfiguration>, activity: Activity): Job?

    suspend fun initializateGamIfNeeded(configurations: List<AdSpaceConfiguration>, activity: Activity): Job?

    suspend fun initializateXmediatorIfNeeded(
        configurations: List<AdSpaceConfiguration>,
        activity: Activity,
        appId: String,
        debug: Boolean,
        customSegmentProperties: CustomSegmentProperties
    ): Job?

}
