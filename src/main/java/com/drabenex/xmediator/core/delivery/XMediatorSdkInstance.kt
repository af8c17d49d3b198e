/*
 * Starts the mediation SDK once per instance and then exposes its dependency graph to the rest of
 * the SDK. The first initialize call builds the DIComponent around a cookie-keeping HTTP client.
 * It then launches an IO coroutine that sets up device properties, health tracking, consent,
 * strict-mode detection and mediation networks, in that order. The result reaches the caller's
 * callback on the main dispatcher. Any later call gets ReInit at once, and other code reads the
 * shared component through requireDIComponent.
 */
package com.drabenex.xmediator.core.delivery

import android.app.Activity
import android.app.Application
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.android.xmediator.device_properties.domain.CustomKey
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.key
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.stats.StatsRepositoryDefault
import com.drabenex.xmediator.core.domain.strictmode.StrictModeService
import com.drabenex.xmediator.core.utils.AdvertisingIdRetriever
import com.drabenex.xmediator.core.utils.OkHttpClientSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender
import com.drabenex.xmediator.healthcheck.HealthTracker
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

class XMediatorSdkInstance {

    /**
     * Becomes true on the first initialize call and is never reset.
     */
    private val initialized = AtomicBoolean(false)
    private var diComponent: DIComponent? = null

    fun initialize(
        activity: Activity,
        appId: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit
    ) {
        // getAndSet checks and sets in one atomic step, so of two concurrent callers only one
        // proceeds and the other gets ReInit. The flag is set before any work runs, so a failed
        // setup still blocks a retry.
        if (initialized.getAndSet(true)) {
            initCallback(InitResult.Error.ReInit)
            return
        }

        if (initSettings.verbose) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }

        // This is assigned before the coroutine launches, so requireDIComponent succeeds as soon
        // as initialize returns, even while setup is still running.
        diComponent = DIComponent(
            applicationContext = activity.applicationContext,
            appId = appId,
            clientVersion = initSettings.clientVersion,
            appUserId = initSettings.userId,
            okHttpClient = getOkHttpClient(OkHttpClientSupplier.okHttpClient.invoke()),
            adUnitIds = initSettings.adUnitIds
        )

        XMediatorLogger.info { "Running XMediator 0.62.0 | AppId: $appId | Client version: ${initSettings.clientVersion}" }

        // The coroutine is not tied to any lifecycle, so setup keeps running after the activity
        // call returns.
        CoroutineScope(Dispatchers.IO).launch {
            initializeDeviceProperties(activity)
            setConsentStatus(initSettings)
            initializeStrictModeService()
            initializeMediationNetworks(
                activity = activity,
                test = initSettings.test,
                verbose = initSettings.verbose,
                initCallback = initCallback,
                segmentation = initSettings.segmentation
            )
        }
    }

    private suspend fun initializeMediationNetworks(
        activity: Activity,
        test: Boolean,
        verbose: Boolean,
        segmentation: Segmentation,
        initCallback: (InitResult) -> Unit
    ) {
        // createInitializeV2 returns a function, which is invoked here with the request built from
        // the settings.
        val result = requireDIComponent().createInitializeV2(activity)(
            InitRequest(test, verbose, segmentation)
        )
        // Switching to Main means the callback runs on the main thread even though setup ran on
        // IO.
        withContext(Dispatchers.Main) {
            initCallback(result)
        }
    }

    /**
     * Throws IllegalStateException if called before initialize has assigned the component.
     */
    internal fun requireDIComponent(): DIComponent {
        return diComponent
            ?: error("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
    }

    /**
     * newBuilder keeps the supplied client's configuration and adds a fresh in-memory
     * CookieManager that accepts every cookie.
     */
    private fun getOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient {
        return okHttpClient.newBuilder()
            .cookieJar(
                JavaNetCookieJar(
                    CookieManager().apply {
                        setCookiePolicy(CookiePolicy.ACCEPT_ALL)
                    }
                )
            )
            .build()
    }

    /**
     * coroutineScope suspends until the launched advertising-ID child finishes. As a result,
     * consent and mediation setup start only after the ID has been stored, whenever device
     * properties are enabled.
     */
    private suspend fun initializeDeviceProperties(activity: Activity) = coroutineScope {
        if (XMediatorToggles.devicePropertiesEnabled) {
            DeviceProperties.initialize(activity.applicationContext as Application, DeviceProperties.allProviders)
            StatsRepositoryDefault.getInstance().initialize(activity.applicationContext)
            launch {initializeAdvertisingId(activity)}
        }

        if (XMediatorToggles.healthTrackingEnabled) {
            HealthTracker.setLogger {
                XMediatorLogger.log(Level.ERROR) { "(HealthTracker) $it" }
            }

            HealthTracker.initialize(activity.applicationContext as Application)
        }
    }

    private fun initializeStrictModeService() {
        if (XMediatorToggles.detectStrictModeViolationsEnabled) {
            StrictModeService().initialize()
        }
    }

    /**
     * Unlike the device-properties setup, this runs regardless of the devicePropertiesEnabled
     * toggle.
     */
    private fun setConsentStatus(initSettings: InitSettings) {
        DeviceProperties.addCustomProperty(
            CustomKey.PRIVACY_CONSENT.key() to initSettings.consentStatus,
            InfoLevel.LOW
        )
    }

    /**
     * The retrieved ID is stored under the ADS_IFA key at the LOW info level, the same level as
     * consent.
     */
    internal suspend fun initializeAdvertisingId(activity: Activity) {
        val advertisingId = AdvertisingIdRetriever().retrieveAdvertisingId(
            activity.applicationContext as Application
        )

        DeviceProperties.addCustomProperty(
            CustomKey.ADS_IFA.key() to advertisingId,
            InfoLevel.LOW
        )
    }
}
