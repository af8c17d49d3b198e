/*
 * Tests consent forwarding, ad-network start-up, per-call lifecycle ids and the preload plan of
 * the ad manager. ConsentManager and AdNetworks are never handed the two providers below, yet the
 * tests expect both to build networks. The providers append to the shared NetworkLog, and each
 * test reads that log. Because NetworkLog is an object that lives for the whole run, @Before
 * empties it so every test counts only its own calls.
 */
package com.drabenex.xads

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.drabenex.ads.core.consent.domain.ConsentStatus
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.manager.domain.AdSpaceConfiguration
import com.drabenex.ads.manager.domain.BasicAdAdapterConfiguration
import com.drabenex.xads.banner.infrastructure.tracking.HashLifecycleAdProvider
import com.drabenex.xads.consent.domain.ConsentManager
import com.drabenex.xads.consent.networks.domain.AdNetworks
import com.drabenex.xads.consent.networks.entities.AdNetwork
import com.drabenex.xads.consent.networks.entities.AdNetworkProvider
import com.drabenex.xads.consent.networks.entities.ConsentAware
import com.drabenex.xads.preloader.domain.model.AdType
import com.drabenex.xads.preloader.domain.model.PreloadConfiguration
import com.drabenex.xads.preloader.infrastructure.services.PreloaderAdManagerService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Networks an app registers through META-INF/services; they record what reaches them. */
object NetworkLog {
    /**
     * Gets one entry per getNetwork call. Tests compare it sorted, so the order in which providers
     * are called does not matter.
     */
    val created = mutableListOf<String>()
    /**
     * Each personalized-ads flag a consent-aware network was given, in call order.
     */
    val consent = mutableListOf<Boolean>()
}

class TestConsentAwareNetworkProvider : AdNetworkProvider {
    override fun getNetwork(application: Application): AdNetwork {
        NetworkLog.created += "aware"
        // Only this network also implements ConsentAware, so only it records consent changes. The
        // plain network below gets none.
        return object : AdNetwork, ConsentAware {
            override fun getName() = "aware"
            override fun getPrivacyPolicyUrl() = "https://example.com/privacy"
            override fun setPersonalizedAdsAllowed(personalizedAdsAllowed: Boolean) {
                NetworkLog.consent += personalizedAdsAllowed
            }
        }
    }
}

class TestPlainNetworkProvider : AdNetworkProvider {
    override fun getNetwork(application: Application): AdNetwork {
        NetworkLog.created += "plain"
        return object : AdNetwork {
            override fun getName() = "plain"
            override fun getPrivacyPolicyUrl() = "https://example.com/privacy"
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ConsentNetworksPreloadTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun clear() {
        NetworkLog.created.clear()
        NetworkLog.consent.clear()
    }

    @Test
    fun consentIsStoredAndForwardedToConsentAwareNetworksOnly() {
        ConsentManager.init(app)
        ConsentManager.change(ConsentStatus.PersonalizedAds)
        ConsentManager.change(ConsentStatus.NonPersonalizedAds)
        // Three changes give only two forwarded values: true for PersonalizedAds, false for
        // NonPersonalizedAds, and nothing for NotRequired. NotRequired still becomes the stored
        // status.
        ConsentManager.change(ConsentStatus.NotRequired)

        assertEquals(listOf(true, false), NetworkLog.consent)
        assertEquals(ConsentStatus.NotRequired, ConsentManager.consent())
        // A later change replaces NotRequired, so the stored status follows the last call.
        ConsentManager.change(ConsentStatus.NonPersonalizedAds)
        assertEquals(ConsentStatus.NonPersonalizedAds, ConsentManager.consent())
    }

    @Test
    fun startUpCreatesEachProvidersNetworkOnce() {
        AdNetworks.init(app)
        // initializeAll, and later the suspending initializeIO, are each expected to build exactly
        // one aware and one plain network.
        AdNetworks.initializeAll()
        assertEquals(listOf("aware", "plain"), NetworkLog.created.sorted())

        // Cleared between the two passes, so the second check counts only what initializeIO
        // created.
        NetworkLog.created.clear()
        runBlocking { AdNetworks.initializeIO() }
        assertEquals(listOf("aware", "plain"), NetworkLog.created.sorted())
    }

    @Test
    fun lifecycleIdIsFreshOnEachCall() {
        val provider = HashLifecycleAdProvider()
        // Two calls on the same provider must give different ids.
        assertNotEquals(provider.provideID(), provider.provideID())
    }

    @Test
    fun preloadPlanKeepsFullscreenSpacesByServer() {
        // BasicAdAdapterConfiguration takes the server first, then the id and type. The helper
        // reorders these so each entry below reads as id, type, server.
        fun space(id: String, type: String, server: String): AdSpaceConfiguration = BasicAdAdapterConfiguration(server, id, type)
        val configuration = object : AdManagerConfiguration {
            // Nine entries go in and five are expected out. The duplicate int-d appears once.
            // int-a on admob, brandedquestion-1 on dfp and the banner ban-x are dropped. The
            // rewarded spaces become Survey, Offerwall and Rewarded by server, and rw-o is
            // expected under server "pollfish".
            override val adSpaceConfigurations = listOf(
                space("int-x", "interstitial", "xmediator"),
                space("int-d", "interstitial", "dfp"),
                space("int-d", "interstitial", "dfp"),
                space("int-a", "interstitial", "admob"),
                space("brandedquestion-1", "interstitial", "dfp"),
                space("rw-p", "rewarded", "pollfish"),
                space("rw-o", "rewarded", "pollfis_offerwall"),
                space("rw-x", "rewarded", "xmediator"),
                space("ban-x", "banner", "xmediator")
            )
        }

        val plan = PreloaderAdManagerService(configuration).getAdConfigurationsToPreload()

        assertEquals(
            setOf(
                PreloadConfiguration(AdType.Interstitial, "xmediator", "int-x"),
                PreloadConfiguration(AdType.Interstitial, "dfp", "int-d"),
                PreloadConfiguration(AdType.Survey, "pollfish", "rw-p"),
                PreloadConfiguration(AdType.Offerwall, "pollfish", "rw-o"),
                PreloadConfiguration(AdType.Rewarded, "xmediator", "rw-x")
            ),
            plan.configurations
        )
    }
}
