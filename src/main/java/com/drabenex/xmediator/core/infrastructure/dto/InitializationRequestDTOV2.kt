package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * Data transfer object for the initialization request, version 2
 */
internal data class InitializationRequestDTOV2(
    @SerializedName("app_id") val appId: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("sdk_version") val sdkVersion: String,
    @SerializedName("client_version") val clientVersion: String?,
    @SerializedName("app_user_id") val appUserId: String,
    @SerializedName("bundle_id") val bundleId: String,
    @SerializedName("test") val test : Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("adunit_ids") val adUnitIds: List<String>,
    @SerializedName("device") val device: DeviceDTO?,
    @SerializedName("app_status") val appStatus: AppStatusDTO? = AppStatusDTO.get(),
    @SerializedName("privacy") val privacy: PrivacyDTO? = PrivacyDTO.get(),
    @SerializedName("segmentation") val segmentation: SegmentationDTO?
)
