package com.drabenex.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.drabenex.adserver.StandInAdServer
import com.drabenex.xmediator.core.delivery.InitSettings
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.utils.HostSupplier
import android.view.ViewGroup
import android.widget.Button
import com.drabenex.xmediator.core.domain.banner.Banner
import com.drabenex.xmediator.core.domain.banner.BannerListener
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener
import com.drabenex.xmediator.core.domain.rewarded.Rewarded
import com.drabenex.xmediator.core.domain.rewarded.listeners.RewardedListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's part: an activity that starts the stand-in ad server, initializes XMediator against
 * it and prints what the SDK delivers.
 */
class ExampleActivity : Activity() {

    /**
     * The three instances are keyed by the ad unit ids the activity later initializes with, and
     * each names a partner by its display name and network class. The class strings come from the
     * constants at the end of the file, which, being const, are usable in this property
     * initializer.
     */
    val adServer = StandInAdServer()
        .initTimeout(30_000)
        .addPartner(
            StandInAdServer.Partner("1", "AdColony", "com.drabenex.xmediator.mediation.adcolony.AdColonyMediationNetwork")
                .param("app_id", "example-adcolony-app")
        )
        .addPartner(
            StandInAdServer.Partner("2", "Unity", "com.drabenex.xmediator.mediation.unity.UnityMediationNetwork")
                .param("game_id", "example-game")
                .param("init_timeout", "3000")
                .param("init_delay_interval", "100")
        )
        .addPartner(StandInAdServer.Partner("3", "Retired network", "com.example.mediation.RetiredNetwork"))
        .addInstance("example-banner", "banner", StandInAdServer.Instance("AdColony", ADCOLONY, 1.5f).param("zone_id", "banner-zone"))
        .addInstance("example-interstitial", "interstitial", StandInAdServer.Instance("Unity", UNITY, 2f)
            .param("placement_id", "video").param("game_id", "example-game"))
        .addInstance("example-rewarded", "rewarded", StandInAdServer.Instance("AdColony", ADCOLONY, 3f).param("zone_id", "rewarded-zone"))
        .addPartner(
            StandInAdServer.Partner("4", "Fyber", "com.drabenex.xmediator.mediation.fyber.FyberMediationNetwork")
                .param("app_id", "example-fyber-app")
                .earlyInit(false)
        )

    /**
     * Null until the init callback runs; the test polls it to learn that initialization finished.
     */
    var initResult: InitResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The server is started and registered as host before initialize is called, so the SDK is
        // already pointed at it when initialization begins.
        adServer.start()
        HostSupplier.setHost(adServer.url)
        println("Stand-in ad server at ${adServer.url}")

        val settings = InitSettings.Builder()
            .setUserId("example-user")
            .setAdUnitIds(setOf("example-banner", "example-interstitial", "example-rewarded"))
            .setClientVersion("1.0.0")
            .build()
        XMediatorSdk.initialize(this, "example-app-id", settings) { result ->
            println("InitResult: $result")
            // Stored on the activity so the test, holding only the activity, can see the result.
            initResult = result
        }
    }

    override fun onDestroy() {
        // Stops the server this activity started; the test reaches it through controller.destroy
        // in tearDown.
        adServer.stop()
        super.onDestroy()
    }
}

@RunWith(RobolectricTestRunner::class)
class ExampleApp {

    /**
     * JUnit makes a new instance for each test, so each test gets its own controller and activity.
     */
    private val controller = Robolectric.buildActivity(ExampleActivity::class.java)

    @After
    fun tearDown() {
        // Destroying the activity also stops its ad server.
        controller.destroy()
    }

    @Test
    fun run() {
        // setup runs create, start and resume, so by now onCreate has started the server and
        // called initialize.
        val activity = controller.setup().get()
        // Initialization completes asynchronously, so the main looper is run until the callback
        // has stored a result.
        runMainLooperUntil { activity.initResult != null }
        // A second initialize on the same activity, without settings; its result is only printed
        // and nothing waits for it.
        XMediatorSdk.initialize(activity, "example-app-id") { println("Second initialize: $it") }
        showAds(activity)
    }

    /** The app's banner, interstitial and rewarded ad; [closeShownAd] plays the user closing a fullscreen ad. */
    private fun showAds(activity: ExampleActivity) {
        val printer = AdPrinter()
        val banner = Banner.create(activity, "example-banner", BannerSize.Phone)
        banner.listener = printer.named("Banner")
        activity.setContentView(banner.view)
        banner.load()
        // Waits on the exact line Listener.print builds, "Banner: impression"; a different name
        // passed to named would never match.
        runMainLooperUntil { printer.events.contains("Banner: impression") }

        val interstitial = Interstitial.create(activity, "example-interstitial")
        interstitial.listener = printer.named("Interstitial")
        interstitial.load()
        // show is called only once the ad reports ready.
        runMainLooperUntil { interstitial.isReady() }
        interstitial.show(activity)
        // Closing needs the SDK to have started its ad activity, which closeShownAd waits for.
        closeShownAd()
        runMainLooperUntil { printer.events.contains("Interstitial: dismissed") }

        val rewarded = Rewarded.create(activity, "example-rewarded")
        rewarded.listener = printer.named("Rewarded")
        rewarded.load()
        runMainLooperUntil { rewarded.isReady() }
        rewarded.show(activity)
        closeShownAd()
        runMainLooperUntil { printer.events.contains("Rewarded: dismissed") }
        // The ads are destroyed only after all three have been shown.
        listOf(banner::destroy, interstitial::destroy, rewarded::destroy).forEach { it() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun closeShownAd() {
        // Waits until an activity start is recorded on the shadow application; peek leaves it in
        // place.
        runMainLooperUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the recorded starts, so the next closeShownAd
        // waits for a new one.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The ad screen is built from the intent's explicit component; an intent without one
        // throws here.
        val adScreen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // Only direct children of the first content child are searched, and first throws when none
        // of them is a Button.
        val layout = adScreen.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until layout.childCount).map { layout.getChildAt(it) }.first { it is Button }.performClick()
        // Tears the ad screen down after the click.
        adScreen.pause().stop().destroy()
    }

    /**
     * Returns when done holds or after 90 seconds of wall time, without failing on timeout. Each
     * round advances the main looper's clock by 10 ms and sleeps 10 ms so other threads can
     * progress.
     */
    private fun runMainLooperUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 90_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}

/**
 * Network class names used by the instances; the same strings appear in the partner declarations.
 */
private const val ADCOLONY = "com.drabenex.xmediator.mediation.adcolony.AdColonyMediationNetwork"
private const val UNITY = "com.drabenex.xmediator.mediation.unity.UnityMediationNetwork"

/** Prints what each ad's listener receives. */
class AdPrinter {
    /**
     * Shared by every Listener this printer creates, in the order the events arrived.
     */
    val events = mutableListOf<String>()

    fun named(ad: String) = Listener(ad)

    /**
     * Inner, so each listener writes into the printer's events list; one class serves the banner,
     * interstitial and rewarded callbacks.
     */
    inner class Listener(private val ad: String) : BannerListener, InterstitialListener, RewardedListener {
        // Records a line such as "Interstitial: dismissed" and prints it; the test waits for these
        // lines.
        fun print(event: String) = "$ad: $event".let { events += it; println(it) }
        override fun onLoaded(waterfallResult: WaterfallResult) = print("loaded ${waterfallResult.instances}")
        override fun onFailedToLoad(loadError: LoadError) = print("failed to load: $loadError")
        override fun onShowed() = print("showed")
        override fun onClicked() = print("clicked")
        override fun onDismissed() = print("dismissed")
        override fun onFailedToShow(showError: ShowError) = print("failed to show: $showError")
        override fun onImpression(waterfallResult: WaterfallResult) = print("impression")
        override fun onEarnedReward() = print("earned reward")
    }
}
