/*
 * Builds the shared core dependencies once, in its init block. It stores the application context
 * and reads the app version and package name from it to fill AppDetails, using a fixed version
 * literal. It creates one CoroutineDispatchers and wires a reflection-based network provider and a
 * wrapper factory into the caching wrapper provider.
 */
package com.drabenex.xmediator.core.di

import android.content.Context
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingMediationNetworkProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

class CoreModuleDefault(applicationContext: Context, appId: String, xAdsVersion: String) : CoreModule {

    override val applicationContext: Context
    override val appDetails: AppDetails
    override val coroutineDispatchers: CoroutineDispatchers
    override val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider

    private val appVersion: String
    private val bundleId: String

    init {
        this.applicationContext = applicationContext
        // Assigned first because the app version and bundle id below are read through
        // this.applicationContext.
        appVersion = getAppVersion(this.applicationContext)
        bundleId = this.applicationContext.packageName
        appDetails = AppDetails(appId, "android", "0.27.3", bundleId, appVersion, xAdsVersion)
        coroutineDispatchers = CoroutineDispatchers()

        val mediationNetworkProvider = ReflectingMediationNetworkProvider()
        // coroutineDispatchers must be set before this line, since the factory receives it.
        val mediationNetworkWrapperFactory = MediationNetworkWrapperFactory(coroutineDispatchers)
        cachingMediationNetworkWrapperProvider = CachingMediationNetworkWrapperProvider(mediationNetworkProvider, mediationNetworkWrapperFactory)
    }
}
