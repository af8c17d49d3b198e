/*
 * Wraps a Google rewarded ad behind the fullscreen ad adapter contract and fetches Prebid bids
 * before each load. Loading creates a new RewardedAd and asks the prebid service for bids. The bid
 * results are mapped into a PublisherAdRequest and the ad is then loaded with a listener that
 * emits LOADED or FAILED_LOAD. Showing arms a reward checker plus a show listener, and the reward
 * flag decides whether a close ends in COMPLETED or, through the checker's fallback, CANCELED. The
 * loaded, rewardGranted and canceled flags are shared by these callbacks, so show only does
 * anything after load has set rewardedAd.
 */
package com.drabenex.ads.google.dfp

import android.app.Activity

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.ToggleService
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.core.utils.CheckerWithRetries
import com.drabenex.ads.core.utils.TestDeviceInfo
import com.drabenex.ads.google.utils.GADErrorMapper
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.drabenex.ads.prebid.PrebidConfiguration
import com.drabenex.ads.prebid.PrebidService
import com.drabenex.ads.prebid.PrebidStatsFactory
import com.drabenex.ads.prebid.domain.PrebidResults
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class DfpRewardedAdapter(
	adConfig: AdSpaceConfiguration,
	tracker: Tracker,
	private val customSegmentProperties: CustomSegmentProperties,
	private val prebidService: PrebidService,
	isDebug: Boolean = false,
	private val toggleService: ToggleService
) : FullscreenAdAdapter(adConfig, tracker, isDebug) {

	companion object {
		/**
		 * Passed as the delay argument of the CheckerWithRetries built in show, which polls for
		 * the reward.
		 */
		const val CHECKER_DELAY: Long = 500
	}

	private var rewardedAd: RewardedAd? = null
	/**
	 * Set only by onUserEarnedReward and reset on each show; checkRewardedVideo turns it into a
	 * COMPLETED event.
	 */
	private var rewardGranted = false
	private var responseInfo: ResponseInfo? = null
	private var checkerWithRetries: CheckerWithRetries? = null
	private var prebidResults: PrebidResults? = null
	/**
	 * Tracks load state from the callbacks so status can skip querying the ad object when the
	 * thread-safe toggle is on; cleared on open and on every failure.
	 */
	private var loaded = false
	/**
	 * Once the checker's fallback fires, a late reward callback is ignored, so no IMPRESSION
	 * follows a CANCELED.
	 */
	private var canceled = false

	override fun dispose() {
	}

	override fun status(): AdStatus {
		// With the toggle off, a null ad (after clear) reads as not loaded, hence UNAVAILABLE.
		val loaded = if (toggleService.isStatusThreadSafeEnabled()) loaded else rewardedAd?.isLoaded
			?: false
		return if (loaded) AdStatus.AVAILABLE
		else AdStatus.UNAVAILABLE
	}

	override fun load(activity: Activity) {
		// Stale response info is dropped here, before the new ad is stored, so events from this
		// load never report a previous load's response.
		val rewardedAd = RewardedAd(activity, adConfig.id)
		clearResponseInfo()
		this.rewardedAd = rewardedAd

		val prebidConfiguration = PrebidConfiguration(adConfig.extras)

		TestDeviceInfo(activity).apply {
			performTaskInBkgAndNotifyInMainThread(deviceId, prebidConfiguration)
		}
	}

	private fun performTaskInBkgAndNotifyInMainThread(deviceId: String, prebidConfiguration: PrebidConfiguration) {
		// The block stores the bid results and emits a PREBID event with their stats alongside the
		// mapped request. The notify lambda loads whichever ad is current at call time, so a clear
		// in between skips the load.
		prebidService.getBids(
			prebidConfiguration,
			block = { prebidResults ->
				this.prebidResults = prebidResults
				PrebidResultsToPublisherAdRequestMapper().map(
					customSegmentProperties,
					isDebug(),
					deviceId,
					prebidResults
				)
					.also {
						notify(
							AdSpaceEvent(
								AdSpaceEventType.PREBID,
								adConfig,
								CustomTrackingProperties.from(
									PrebidStatsFactory().buildPrebidProperties(
										prebidResults
									)
								)
							)
						)
					}
			},
			notify = { publisherAdRequest: PublisherAdRequest ->
				rewardedAd?.loadAd(publisherAdRequest, createLoadListener())
			})
	}

	override fun show(activity: Activity) {
		// Reset per show so a previous show's reward or cancellation cannot leak into this one.
		rewardGranted = false
		canceled = false
		// The first lambda ends the flow once the reward has arrived; the second marks the show
		// canceled and emits CANCELED.
		checkerWithRetries = CheckerWithRetries(
			4,
			CHECKER_DELAY,
			{ checkRewardedVideo() },
			{ canceled = true; videoFinished(AdSpaceEventType.CANCELED) })
		rewardedAd?.show(activity, createShowListener())
	}

	override fun clear() {
		rewardedAd = null
		prebidResults = null
	}

	private fun createLoadListener(): RewardedAdLoadCallback {
		return object : RewardedAdLoadCallback() {
			override fun onRewardedAdLoaded() {
				loaded = true
				saveResponseInfo(rewardedAd?.responseInfo)
				val baseProperties = adEvent(AdSpaceEventType.LOADED)
				notify(baseProperties)
			}

			override fun onRewardedAdFailedToLoad(loadAdError: LoadAdError) {
				loaded = false
				saveResponseInfo(loadAdError.responseInfo)
				// Drops the ad and bid results, so the next show does nothing until a new load.
				clear()
				val baseProperties = adEvent(AdSpaceEventType.FAILED_LOAD)
				notify(baseProperties.append(errorProperty(loadAdError.code)))
			}
		}
	}

	private fun saveResponseInfo(responseInfo: ResponseInfo?) {
		this.responseInfo = responseInfo
	}

	private fun clearResponseInfo() {
		this.responseInfo = null
	}

	private fun createShowListener(): RewardedAdCallback {
		return object : RewardedAdCallback() {

			override fun onRewardedAdOpened() {
				loaded = false
				val baseProperties = adEvent(AdSpaceEventType.SHOW)
				notify(baseProperties)
			}

			override fun onRewardedAdClosed() {
				val baseProperties = adEvent(AdSpaceEventType.CLOSED)
				notify(baseProperties)

				// The reward callback may arrive after closing, so keep polling for it
				if (!checkRewardedVideo())
					checkerWithRetries?.start()
			}

			override fun onUserEarnedReward(reward: RewardItem) {
				if (canceled) return

				rewardGranted = true
				val baseProperties = adEvent(AdSpaceEventType.IMPRESSION)
				notify(baseProperties)
			}

			override fun onRewardedAdFailedToShow(errorCode: Int) {
				loaded = false
				clear()
				val baseProperties = adEvent(AdSpaceEventType.FAILED_SHOW)
				notify(baseProperties.append(errorProperty(errorCode)))
			}
		}
	}

	/**
	 * Returns true after emitting COMPLETED; false tells the close handler to start polling.
	 */
	private fun checkRewardedVideo() = if (rewardGranted) {
		videoFinished(AdSpaceEventType.COMPLETED)
		true
	} else false

	private fun videoFinished(reasonEvent: AdSpaceEventType) {
		// Disposed before emitting, so no further retries can fire a second final event.
		checkerWithRetries?.dispose()
		clear()
		val baseProperties = adEvent(reasonEvent)
		notify(baseProperties)
	}

	private fun errorProperty(errorCode: Int) =
		CustomTrackingProperties.from(GADErrorMapper.getErrorDescriptionProperty(errorCode))

	private fun getBidsExtraProperties(): CustomTrackingProperties {
		return prebidResults?.let { prebidResult ->
			CustomTrackingProperties.from(PrebidStatsFactory().buildPrebidCpmProperties(prebidResult))
		} ?: CustomTrackingProperties.emptyTrackingProperties
	}

	/**
	 * Only IMPRESSION events get bid CPM properties added; without prebid results, empty
	 * properties are added instead.
	 */
	override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties {
		val extraProperties = googleCustomTrackingProperties(
			adConfig.id, adSpaceEventType, responseInfo, prebidResults
		)

		return when (adSpaceEventType) {
			AdSpaceEventType.IMPRESSION -> {
				extraProperties + getBidsExtraProperties()
			}
			else -> extraProperties
		}
	}
}
