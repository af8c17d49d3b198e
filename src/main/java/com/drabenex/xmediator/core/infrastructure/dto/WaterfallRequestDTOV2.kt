/*
 * Builds the JSON body of a waterfall request: Gson writes each field under the snake_case name in
 * its SerializedName annotation. The companion's from copies fields of the domain WaterfallRequest
 * and adds the app and SDK identity the caller passes in. It converts segmentation and each prebid
 * through their own DTO factories, and reads device, app status and privacy through their get
 * calls at the moment from runs. Because from is suspend, it has to be called from a coroutine.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.google.gson.annotations.SerializedName

/**
 * Data transfer object for the waterfall request, version 2. adunit (the banner size) is null for
 * fullscreen formats.
 */
internal data class WaterfallRequestDTOV2(
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("type") val type: String,
    @SerializedName("adunit_id") val adUnitId: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("sdk_version") val sdkVersion: String,
    @SerializedName("client_version") val clientVersion: String?,
    @SerializedName("app_user_id") val appUserId: String,
    @SerializedName("segmentation") val segmentation: SegmentationDTO?,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("prebids") val prebids: List<PrebidDTOV2>,
    @SerializedName("device") val device: DeviceDTO?,
    @SerializedName("app_status") val appStatus: AppStatusDTO?,
    @SerializedName("privacy") val privacy: PrivacyDTO?,
    @SerializedName("adunit") val adUnit: AdUnitDTO?,
) {
    companion object {
        /**
         * The ad type is sent as its shortName, and stats go out as the request's map without
         * conversion. The adunit is built only when the request carries a banner size, so a 320 by
         * 50 banner sends width 320 and height 50. An empty prebid list sends an empty prebids
         * array, not null.
         */
        suspend fun from(
            request: WaterfallRequest,
            bundleId: String,
            appVersion: String,
            sdkVersion: String,
            clientVersion: String?,
            appUserId: String,
            xifaProvider: DeviceDTO.XIfaProvider,
        ) = WaterfallRequestDTOV2(
            test = request.test,
            verbose = request.verbose,
            type = request.adType.shortName,
            adUnitId = request.adUnitID,
            bundleId = bundleId,
            appVersion = appVersion,
            sdkVersion = sdkVersion,
            clientVersion = clientVersion,
            appUserId = appUserId,
            segmentation = SegmentationDTO.from(request.segmentation),
            stats = request.adStats,
            prebids = request.prebids.map { PrebidDTOV2.from(it) },
            device = DeviceDTO.get(xifaProvider = xifaProvider),
            appStatus = AppStatusDTO.get(),
            privacy = PrivacyDTO.get(),
            adUnit = request.bannerSize?.let { AdUnitDTO(width = it.width, height = it.height) },
        )
    }
}
