/*
 * Checks the two ways XMediator is started. XMediatorInitializer starts it from the ads side, and
 * InitializeMediatorsAction from the builder, which is also expected to start MoPub and Google
 * Mobile Ads. Both talk to a StandInAdServer that @Before installs through HostSupplier after
 * resetting the SDK. The class copies every Boolean field of XMediatorToggles at construction, and
 * @After writes them back as well as emptying the toggles tag category.
 */
package com.drabenex.xads

import android.app.Activity
import android.os.Looper
import com.drabenex.adserver.StandInAdServer
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.manager.domain.BasicAdAdapterConfiguration
import com.drabenex.builder.XMediatorConfiguration
import com.drabenex.builder.mediators.actions.InitializeMediatorsAction
import com.drabenex.tags.XTags
import com.drabenex.xads.xmediator.XMediatorInitializer
import com.drabenex.xmediator.core.domain.ads.AdTestNetwork
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.idleMainUntil
import com.drabenex.xmediator.resetXMediatorSdk
import com.google.android.gms.ads.MobileAds
import com.mopub.common.MoPub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starting XMediator from the ads side (XMediatorInitializer) and all mediators from the builder. */
@RunWith(RobolectricTestRunner::class)
class XMediatorStartTest {

    private val server = StandInAdServer().addPartner(StandInAdServer.Partner("test", "Test", AdTestNetwork::class.java.name))
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /** The initializer writes the process-wide toggles from the tags: they get their values back after each test. */
    private val toggles = XMediatorToggles::class.java.declaredFields.filter { it.type == Boolean::class.java }
        .onEach { it.isAccessible = true }.associateWith { it.get(null) }

    @Before
    fun startServer() {
        server.start()
        HostSupplier.setHost(server.url)
        resetXMediatorSdk()
    }

    @After
    fun stopServer() {
        server.stop()
        XTags.set(XTags.CategoryName("toggles"), emptyList())
        toggles.forEach { (field, value) -> field.set(null, value) }
    }

    @Test
    fun initializerCopiesTogglesAndStartsXMediatorWithItsSettings() {
        // The tags are set before the start, and the test then expects
        // XMediatorToggles.statsLocalEnabled to be true.
        XTags.set(XTags.CategoryName("toggles"), listOf("xmediator_historic_stats_enabled", "xmediator_device_properties_tracking_enabled"))
        val segments = CustomSegmentProperties(mapOf("tag_bi" to "whale", "tag_campaign" to "spring"))
        val job = XMediatorInitializer.initialize(activity, "app-1", "user-1", false, segments)
        // initialize returns a Job. The main looper is idled until it completes, so the init
        // request has been sent before the checks.
        idleMainUntil { job.isCompleted }
        assertTrue(XMediatorToggles.statsLocalEnabled)
        val init = server.getRequests("/xmediator/init").single()
        // The single init request must contain the user id passed in and the string "13.0.1".
        assertTrue(init.body.contains("user-1") && init.body.contains("13.0.1"))

        // The segment values reach the next request as its segmentation tags.
        Interstitial.create(activity, "unit").load()
        idleMainUntil { server.getRequests("/xmediator/waterfall").isNotEmpty() }
        // The waterfall request is expected to carry the segment values whale and spring as
        // segmentation tags, not the keys tag_bi and tag_campaign.
        val tags = server.getRequests("/xmediator/waterfall").single().json()
            .getAsJsonObject("segmentation").getAsJsonArray("tags").map { it.asString }.toSet()
        assertEquals(setOf("whale", "spring"), tags)
    }

    @Test
    fun builderActionStartsMoPubGamAndXMediator() {
        fun space(server: String, id: String) = BasicAdAdapterConfiguration(server, id, "banner")
        val job = runBlocking {
            // One banner space per server, so a single execute call is expected to start all
            // three. XMediator is checked to send exactly one init request.
            InitializeMediatorsAction(XMediatorConfiguration("app-1"), false).execute(
                listOf(space("mopub", "mopub-unit"), space("admob", "admob-unit"), space("xmediator", "x-unit")),
                activity, CustomSegmentProperties()
            )
        }
        idleMainUntil { job.isCompleted }
        // The looper is drained once more after the job completes, so callbacks posted at its end
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MoPub.isSdkInitialized())
        assertNotNull(MobileAds.getInitializationStatus())
        assertEquals(1, server.getRequests("/xmediator/init").size)
    }
}
