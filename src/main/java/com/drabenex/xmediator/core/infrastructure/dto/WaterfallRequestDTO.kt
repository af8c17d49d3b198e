/*
 * Builds the JSON body for a waterfall request. from() copies the request's flags, ad unit id,
 * stats and prebids, and adds the bundle id, app version and SDK version that the caller passes
 * in. The segmentation, device, app status and privacy sections come from each DTO's own get().
 * Gson writes each field under its @SerializedName key, so renaming a Kotlin property does not
 * change the wire format.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.google.gson.annotations.SerializedName

/**
 * Only segmentation, device, appStatus and privacy are nullable. stats is an untyped map, so Gson
 * serializes its values by their runtime types.
 */
internal data class WaterfallRequestDTO(
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("type") val type: String,
    @SerializedName("adunit_id") val adunit_id: String,
    @SerializedName("bundle_id") val bundle_id: String,
    @SerializedName("app_version") val app_version: String,
    @SerializedName("version") val version: String,
    @SerializedName("segmentation") val segmentation: SegmentationDTO?,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("prebids") val prebids: List<PrebidDTO>,
    @SerializedName("device") val device: DeviceDTO?,
    @SerializedName("app_status") val appStatus: AppStatusDTO?,
    @SerializedName("privacy") val privacy: PrivacyDTO?
) {
    companion object {
        /**
         * type is sent as request.type.shortName. Prebids are converted one by one in list order,
         * so an empty prebid list yields an empty array.
         */
        fun from(
            request: WaterfallRequest,
            bundleId: String,
            appVersion: String,
            sdkVersion: String,
        ) = WaterfallRequestDTO(
            test = request.test,
            verbose = request.verbose,
            type = request.type.shortName,
            adunit_id = request.adunitId,
            bundle_id = bundleId,
            app_version = appVersion,
            version = sdkVersion,
            segmentation = SegmentationDTO.get(),
            stats = request.stats,
            prebids = request.prebids.map { PrebidDTO.from(it) },
            device = DeviceDTO.get(),
            appStatus = AppStatusDTO.get(),
            privacy = PrivacyDTO.get(),
        )
    }
}
