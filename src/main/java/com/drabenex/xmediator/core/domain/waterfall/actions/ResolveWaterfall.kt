/*
 * Gets a waterfall of ad network instances for one ad unit and loads them in order until one
 * fills. `invoke` builds a request from the unit's stats, fetches the configuration on the IO
 * dispatcher and timing the round trip, then walks the instances on the computation dispatcher.
 * The walk stops trying once an adapter is stored, skips instances by confidence and deadline, and
 * records a stats map. When the configuration carries a notification URL, the outcome is reported
 * there.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.Segmentation
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.stats.AdStatsKeys
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.Prebid
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.getImpressionTimeout
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Extras
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult.Failure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult.Success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallResultNotifier
import com.drabenex.xmediator.core.infrastructure.repositories.WaterfallResultNotifierRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.withContext

/**
 * `currentTime` is the clock for both the request latency and the confidence deadline, so a fixed
 * lambda makes both deterministic. `bannerSize` is passed into the request only and may stay null.
 */
internal class ResolveWaterfall(
    private val adUnitId: String,
    private val test: Boolean,
    private val verbose: Boolean,
    private val repository: WaterfallRepository,
    private val adapterLoader: AdapterLoader,
    private val dispatchers: CoroutineDispatchers,
    private val currentTime: () -> Long = { System.currentTimeMillis() },
    private val statsRepository: StatsRepository,
    private val waterfallResultNotifier: WaterfallResultNotifier = WaterfallResultNotifierRepository(),
    private val bannerSize: BannerSize? = null,
    private val adTypeLogger: AdTypeLogger,
) : ResolveWaterfallInterface {

    // An error from the fetch is returned as is, and no instance is tried. A fetched waterfall
    // always gives a `Success`, even when no instance filled; in that case its adapter is null.
    override suspend operator fun invoke(
        adType: AdType,
        prebids: List<Prebid>,
        segmentation: Segmentation
    ): Either<Failure, Success> {
        val waterfallRequest = createWaterfallRequest(adType, prebids, segmentation)
        // The request must be built before the fetch, because it carries the stats read at that
        // moment.
        return when (val response = fetchWaterfallConfigurations(waterfallRequest)) {
            is Either.Error -> error(response.error)
            is Either.Success -> success(resolveWaterfall(adType, response.value))
        }
    }

    // Repository errors are wrapped in `Failure` here, so `invoke` can pass them on without
    // change.
    private suspend fun fetchWaterfallConfigurations(waterfallRequest: WaterfallRequest): Either<Failure, Waterfall> =
        withContext(dispatchers.IO) {
            // The latency is recorded before the response is checked, so failed requests are
            // counted too.
            val requestStartTime = currentTime()
            val response = repository.find(waterfallRequest)
            statsRepository.addRequestRoundTripLatency(currentTime() - requestStartTime)
            when (response) {
                is Either.Error -> error(Failure(response.error))
                is Either.Success -> success(response.value)
            }
        }

    // The log message is a lambda, so it is only built if the logger uses it.
    private suspend fun resolveWaterfall(type: AdType, waterfallConfiguration: Waterfall): Success =
        withContext(dispatchers.computation) {
            log {
                "Starting waterfall " +
                        "with ${waterfallConfiguration.instances.size} instances. " +
                        "[ ${waterfallConfiguration.instances.joinToString { it.name }} ]"
            }
            tryEachConfiguration(type, waterfallConfiguration)
        }

    // The instances are mapped one after another, so the three atomic holders act as shared state
    // that each `resolveInstance` call reads and updates in list order.
    private suspend fun tryEachConfiguration(adType: AdType, waterfallConfiguration: Waterfall): Success {
        val successAdapter = AtomicReference<Loadable?>()
        val successConfiguration = AtomicReference<WaterfallAdapterConfiguration?>()
        // Keys written here end up as `WaterfallResult` extras: the confidence timeout, the
        // renamed ad stats and, on a fill, the attempt position.
        val results = AtomicReference<MutableMap<String, Any>>(mutableMapOf())
        // The confidence deadline is absolute and is measured from the start of the waterfall, not
        // per instance. Long.MAX_VALUE (no timeout) stays a deadline that never passes.
        val maxConfidenceTimeout =
            if (waterfallConfiguration.confidenceTimeout == Long.MAX_VALUE) Long.MAX_VALUE
            else currentTime() + waterfallConfiguration.confidenceTimeout
        // -1 is recorded for "no timeout" instead of `Long.MAX_VALUE`.
        results.get()["waterfall_confidence_timeout"] =
            if (waterfallConfiguration.confidenceTimeout == Long.MAX_VALUE) -1L else waterfallConfiguration.confidenceTimeout
        // This stats read is separate from the one in `createWaterfallRequest`, and it happens
        // after the round-trip latency was added.
        results.get().putAll(getTrackingStats(statsRepository.getAdStats(adUnitId)))
        // Counts only real load attempts, so it is 1-based. For example, with A skipped by
        // confidence -1, B failing and C filling, it ends at 2 and C reports position 2.
        val attemptPosition = AtomicInteger(0)
        log { "Stats: ${results.get()}" }
        // Inside `also`, `results` names the instance result list and hides the outer stats map.
        // The notification is awaited before `Success` is built.
        val instanceResults = waterfallConfiguration.instances.map { config ->
            resolveInstance(
                successAdapter = successAdapter,
                successConfiguration = successConfiguration,
                adType = adType,
                config = config,
                maxConfidenceTimeout = maxConfidenceTimeout,
                confidenceThreshold = waterfallConfiguration.confidenceThreshold,
                attemptPosition = attemptPosition,
                results = results
            )
        }.also { results ->
            notifyResult(waterfallConfiguration, results)
        }
        // `successConfiguration` is still null when nothing filled, and `getImpressionTimeout` is
        // then called on that null.
        return Success(
            waterfallResult = WaterfallResult(instanceResults, results.get()),
            adapter = successAdapter.get(),
            extras = Extras(
                autoRefresh = waterfallConfiguration.autoRefresh,
                impressionTimeout = successConfiguration.get().getImpressionTimeout()
            )
        )
    }

    // Each key is renamed with `AdStatsKeys.getTrackStatKey` and the value is kept. If two keys
    // map to the same tracking key, the later entry replaces the earlier one.
    private fun getTrackingStats(stats: Map<String, Any>): Map<String, Any> {
        val trackingStatsMap = mutableMapOf<String, Any>()
        stats.entries.forEach { entry ->
            val trackStatKey = AdStatsKeys.getTrackStatKey(entry.key)
            trackingStatsMap[trackStatKey] = entry.value
        }
        return trackingStatsMap
    }

    private suspend fun notifyResult(
        waterfallConfiguration: Waterfall,
        instanceResults: List<InstanceResult>
    ) {
        // With no URL nothing is sent. Otherwise the first `Success` is sent, or null when every
        // instance failed or was skipped.
        waterfallConfiguration.notificationUrl?.let { url ->
            val resultSuccess = instanceResults.filterIsInstance<InstanceResult.Success>().firstOrNull()
            waterfallResultNotifier.notify(url, resultSuccess)
        }
    }

    // The order of the checks matters. A stored adapter marks every later instance as `Unused`,
    // even one with confidence -1. Only then are server-side skips and deadline skips checked, and
    // only an instance that passes all three is loaded.
    private suspend fun resolveInstance(
        successAdapter: AtomicReference<Loadable?>,
        successConfiguration: AtomicReference<WaterfallAdapterConfiguration?>,
        adType: AdType,
        config: WaterfallAdapterConfiguration,
        maxConfidenceTimeout: Long,
        confidenceThreshold: Int,
        attemptPosition: AtomicInteger,
        results: AtomicReference<MutableMap<String, Any>>
    ): InstanceResult =
        when {
            isAdapterAlreadyFill(successAdapter) ->
                InstanceResult.Unused(
                    InstanceInformation(
                        name = config.name,
                        classname = config.classname,
                        ecpm = config.ecpm
                    )
                )

            // A confidence of -1 marks an instance to skip, with the configured reason or
            // "no_reason".
            config.confidence == -1 -> skippedFailureReport(config, config.reason ?: "no_reason")

            isConfidenceLow(maxConfidenceTimeout, config, confidenceThreshold) -> {
                skippedFailureReport(config, "confidence_timeout")
            }

            else -> {
                // The counter is increased before loading, so the success branch in `tryConfig`
                // reads the position of this attempt.
                attemptPosition.getAndIncrement()
                tryConfig(adType, config, successAdapter, successConfiguration, attemptPosition, results)
            }
        }

    // The load is suspended in place, so the next instance is only resolved after this one
    // succeeds or fails.
    private suspend fun tryConfig(
        adType: AdType,
        config: WaterfallAdapterConfiguration,
        successAdapter: AtomicReference<Loadable?>,
        successConfiguration: AtomicReference<WaterfallAdapterConfiguration?>,
        attemptPosition: AtomicInteger,
        results: AtomicReference<MutableMap<String, Any>>
    ): InstanceResult = when (val loadResult = adapterLoader.load(adType, config)) {
        is Either.Success -> {
            log { "${config.name} instance success after ${loadResult.value.latency} ms. CPM: ${config.ecpm}" }
            log { "${config.name} creativeId: ${loadResult.value.creativeId}" }
            // Setting the adapter here is what makes `isAdapterAlreadyFill` true for all later
            // instances.
            successAdapter.set(loadResult.value.adapter)
            successConfiguration.set(config)
            // Only fills are added to the stats repository, with the unit, instance name and eCPM.
            // Failures are only logged and reported.
            statsRepository.addWaterfallResult(StatsWaterfallResult(adUnitId, config.name, config.ecpm))
            results.get()["waterfall_attempt_position"] = attemptPosition.get()
            loadResult.value.toSuccessReport(config)
        }

        is Either.Error -> {
            // The failure report keeps the measured latency, unlike skipped instances.
            log { "${config.name} instance failed after ${loadResult.error.latency} ms: ${loadResult.error.adapterLoadError}" }
            loadResult.error.toFailureReport(config)
        }
    }

    // Both conditions must hold, with a strict comparison. Take a deadline of 1500 and a threshold
    // of 5, checked at time 1600: an instance with confidence 3 is skipped and one with confidence
    // 7 is still tried. At exactly 1500, nothing is skipped.
    private fun isConfidenceLow(
        maxConfidenceTimeout: Long,
        config: WaterfallAdapterConfiguration,
        confidenceThreshold: Int
    ) = currentTime() > maxConfidenceTimeout && config.confidence < confidenceThreshold

    private fun isAdapterAlreadyFill(successAdapter: AtomicReference<Loadable?>) = successAdapter.get() != null

    // Latency is zero because no load was started. The reason is wrapped as
    // `AdapterLoadError.Skipped` and then converted to the instance error type.
    private fun skippedFailureReport(config: WaterfallAdapterConfiguration, reason: String): InstanceResult.Failure {
        val cause = AdapterLoadError.Skipped(reason).toInstanceError()
        return InstanceResult.Failure(
            instance = InstanceInformation(
                name = config.name,
                classname = config.classname,
                ecpm = config.ecpm
            ),
            latency = Duration.ZERO,
            cause = cause
        )
    }

    private suspend fun createWaterfallRequest(
        adType: AdType,
        prebids: List<Prebid>,
        segmentation: Segmentation
    ): WaterfallRequest {
        // These stats are sent with the request and read before the fetch, so they do not include
        // this request's latency.
        val adUnitIdStats = statsRepository.getAdStats(adUnitId)
        return WaterfallRequest(
            test = test,
            verbose = verbose,
            adType = adType,
            adUnitID = adUnitId,
            segmentation = segmentation,
            prebids = prebids,
            adStats = adUnitIdStats,
            bannerSize = bannerSize
        )
    }

    // DEBUG is the default level, and the message lambda is handed to the `AdTypeLogger`
    // unevaluated.
    private fun log(level: Level = Level.DEBUG, message: () -> String) = adTypeLogger.log(level, message)
}
