/*
 * Shared pieces for the ad tests. AdTestNetwork builds TestBannerAdapter and TestAdapter, which
 * record themselves in a shared list and answer loads on the main looper through loadAnswer.
 * Events turns every listener callback into a log string. FakeWaterfall replaces waterfall
 * resolution with an answer the test picks (fill, noFill or requestFailed) and can hold a call
 * open on a gate. mainDispatchers and getBids keep all work on the main looper, so idleUntil and
 * the looper's clock drive every timer. TestLifecycleOwner lets a test switch the app between
 * foreground and background.
 */
package com.drabenex.xmediator.core.domain.ads

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerListener
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.domain.core.errors.LoadError
import com.drabenex.xmediator.core.domain.core.errors.ShowError
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.interstitial.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.rewarded.listeners.RewardedListener
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBidsDefault
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Extras
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.infrastructure.prebid.RewardedBidderAdapterFactory
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingMediationNetworkProvider
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import java.lang.ref.WeakReference
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers

/** A network the server names by class name: an instance fills unless its "id" contains "nofill". */
class AdTestNetwork : MediationNetwork {
    /**
     * Initialization succeeds at once, whatever the partner.
     */
    override suspend fun initialize(
        partner: InitPartner, application: Application, activityWeakReference: WeakReference<out Activity?>
    ) = success(Unit)

    /**
     * params must hold "id": getValue throws NoSuchElementException when it is absent.
     */
    override fun createBannerAdapter(
        bannerSize: BannerSize, params: Map<String, String>, application: Application,
        activityWeakReference: WeakReference<out Activity?>
    ) = success(TestBannerAdapter(params.getValue("id"), application))

    override fun createInterstitialAdapter(
        params: Map<String, String>, application: Application, activityWeakReference: WeakReference<out Activity?>
    ) = success(TestAdapter(params.getValue("id")))

    override fun createRewardedAdapter(
        params: Map<String, String>, application: Application, activityWeakReference: WeakReference<out Activity?>
    ) = success(TestAdapter(params.getValue("id")))

    companion object {
        // The list lives in the companion, so it is shared by all tests in the process, and
        // nothing here clears it. Only its last element tells a test which adapter was built most
        // recently.
        val created = mutableListOf<Loadable>()
    }
}

/**
 * The answer is posted to the main looper instead of being given inside load, so it arrives only
 * when the test idles the looper. An id containing "nofill" reports RequestFailed with errorName
 * NO_FILL. Any other id runs onFill first, so a banner has its view, and then calls onLoaded. The
 * listener is read through a function when the post runs, so a listener set after load still gets
 * the answer.
 */
private fun loadAnswer(id: String, listener: () -> LoadableListener?, onFill: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        if ("nofill" in id) listener()?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "NO_FILL"))
        else onFill().also { listener()?.onLoaded() }
    }
}

class TestBannerAdapter(private val id: String, private val application: Application) : BannerAdapter {
    /**
     * view stays null until a successful load creates it.
     */
    override var view: View? = null
    override var networkImpressionAware = false
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * destroyed only records that destroy was called, so tests can assert it.
     */
    var destroyed = false

    init { AdTestNetwork.created += this }

    override fun load() = loadAnswer(id, { loadListener }) { view = View(application) }

    override fun destroy() { destroyed = true }
}

/** Shows by reporting onShowed; the test plays the user with click/reward/dismiss. */
class TestAdapter(private val id: String = "fill") : RewardedAdapter() {
    /**
     * ready feeds isReady; setting it false makes a later show find the ad unavailable.
     */
    var ready = true
    /**
     * When set, a show reports this error instead of onShowed.
     */
    var showError: AdapterShowError? = null
    var destroyed = false

    init { AdTestNetwork.created += this }

    override fun isReady() = ready
    override fun onLoad() = loadAnswer(id, { loadListener }) {}
    override fun onShowed(activity: Activity) {
        // When showError is set, onFailedToShow is called and the let yields Unit, so onShowed is
        // skipped. When showError is set but showListener is null, the let yields null and the
        // elvis calls showListener?.onShowed(), which also does nothing.
        showError?.let { showListener?.onFailedToShow(it) } ?: showListener?.onShowed()
    }
    override fun onDestroy() { destroyed = true }

    /**
     * These play the user. Each forwards straight to the listener the SDK installed and does
     * nothing if none is set.
     */
    fun click() = showListener?.onClicked()
    fun reward() = rewardListener?.onEarnReward()
    fun dismiss() = showListener?.onDismissed()
}

/** Records every listener callback by name. */
class Events : BannerListener, InterstitialListener, RewardedListener {
    /**
     * Entries are plain names. Failures add the error's simple class name, for example
     * failedToLoad:NoFill.
     */
    val log = mutableListOf<String>()
    override fun onLoaded(waterfallResult: WaterfallResult) { log += "loaded" }
    override fun onFailedToLoad(loadError: LoadError) { log += "failedToLoad:${loadError::class.simpleName}" }
    override fun onShowed() { log += "showed" }
    override fun onClicked() { log += "clicked" }
    override fun onDismissed() { log += "dismissed" }
    override fun onFailedToShow(showError: ShowError) { log += "failedToShow:${showError::class.simpleName}" }
    override fun onImpression(waterfallResult: WaterfallResult) { log += "impression" }
    override fun onNetworkImpression(waterfallResult: WaterfallResult) { log += "networkImpression" }
    override fun onEarnedReward() { log += "reward" }
}

typealias WaterfallAnswer = Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>

/** Answers each waterfall with `answer`; while `gate` is set, waits for it. */
class FakeWaterfall(var answer: () -> WaterfallAnswer) : ResolveWaterfallInterface {
    var calls = 0
    // While the gate is set and not completed, every call suspends here, which lets a test act
    // during a load. Completing it releases all waiting calls.
    var gate: CompletableDeferred<Unit>? = null
    override suspend fun invoke(adType: AdType, prebids: List<Prebid>, segmentation: Segmentation): WaterfallAnswer {
        // The count includes calls that are still held at the gate.
        calls++
        gate?.await()
        // answer is read after the gate, so a test may change it while a call waits.
        return answer()
    }
}

/**
 * Builds one successful InstanceResult carrying adapter, with autoRefresh and impressionTimeout
 * placed in Extras. In BannerRulesTest, an autoRefresh of 10_000 gives a refresh 10 s after the
 * fill.
 */
fun fill(adapter: Loadable, autoRefresh: Long = 30_000, impressionTimeout: Long? = null): WaterfallAnswer =
    Either.Success(
        ResolveWaterfallResult.Success(
            WaterfallResult(listOf(InstanceResult.Success(InstanceInformation("test", "TestNetwork", 1f), Duration.ZERO, null))),
            adapter, Extras(autoRefresh, impressionTimeout)
        )
    )

/**
 * A successful resolution with no instances and no adapter, which the ads report as NoFill.
 */
fun noFill(): WaterfallAnswer = Either.Success(ResolveWaterfallResult.Success(WaterfallResult(emptyList()), null, Extras(30_000)))

/**
 * An HTTP 500 failure, which the ads report as RequestFailed.
 */
fun requestFailed(): WaterfallAnswer = Either.Error(ResolveWaterfallResult.Failure(HttpError("HTTP 500")))

/** Every coroutine on the main looper, so the tests drive time with the looper's clock. */
internal val mainDispatchers = CoroutineDispatchers(Dispatchers.Main, Dispatchers.Main, Dispatchers.Main)

/**
 * Built on mainDispatchers so any bidding work also runs on the main looper. The activity
 * reference is empty.
 */
internal fun getBids(application: Application): GetBidsDefault = GetBidsDefault.create(
    "unit", SessionParamsRepositoryDefault, RewardedBidderAdapterFactory(),
    CachingMediationNetworkWrapperProvider(ReflectingMediationNetworkProvider(), MediationNetworkWrapperFactory(mainDispatchers)),
    application = application, activityWeakReference = WeakReference(null), adTypeLogger = AdTypeLogger("Test", "t")
)

/** A lifecycle the test moves between foreground (RESUMED) and background (CREATED). */
class TestLifecycleOwner : LifecycleOwner {
    // Starts RESUMED, so the app counts as foreground until a test calls moveTo.
    private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    override val lifecycle: Lifecycle get() = registry
    fun moveTo(state: Lifecycle.State) { registry.currentState = state }
}

/** Runs the main looper, its clock moving with the wall clock, until [done] holds (at most 30 s). */
fun idleUntil(done: () -> Boolean) {
    // idleFor moves the looper's clock 10 ms per pass while sleep lets real time pass, so both
    // clocks advance together. done is checked before each pass. At the deadline the loop ends
    // without failing, which leaves it to the caller's assert to fail.
    val deadline = System.currentTimeMillis() + 30_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        Thread.sleep(5)
    }
}
