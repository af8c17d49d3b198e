/*
 * Builds the core module, then the networking module from it, and combines parts of both with a
 * caller's Activity into each new Initialize.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.initialization.Initialize

class MainComponent(context: Context, appId: String, xAdsVersion: String) {

    val coreModule: CoreModuleDefault
    val networkingModule: NetworkingModuleDefault

    init {
        coreModule = CoreModuleDefault(context.applicationContext, appId, xAdsVersion)
        // Built second because it takes the core module as input.
        networkingModule = NetworkingModuleDefault(coreModule)
    }

    fun createInitialize(activity: Activity): Initialize = Initialize(
        coreModule.cachingMediationNetworkWrapperProvider,
        networkingModule.initializationRepository,
        coreModule.applicationContext,
        activity
    )
}
