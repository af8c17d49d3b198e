package com.drabenex.xmediator.mediation.aps.adapter.bidder

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BidNetwork
import java.math.BigDecimal
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The won bid's response travels in the bid's params, so the APS interstitial adapter can render
 * it when the instance wins the waterfall.
 */
internal const val DTB_AD_RESPONSE_KEY = "dtb_ad_response"

/**
 * Asks APS for a bid on one size. A response is priced by getCpm; an unpriced bid keeps a null
 * eCPM.
 */
internal suspend fun requestApsBid(
    size: DTBAdSize,
    type: BidType?,
    getCpm: (DTBAdResponse) -> BigDecimal?
): Either<AdapterLoadError, BidNetwork> = suspendCancellableCoroutine { continuation ->
    val request = DTBAdRequest()
    request.setSizes(size)
    request.loadAd(object : DTBAdCallback {
        override fun onFailure(adError: AdError) {
            if (continuation.isActive) {
                continuation.resume(
                    error(AdapterLoadError.RequestFailed(errorName = adError.code?.name, reason = adError.message))
                )
            }
        }

        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
            if (continuation.isActive) {
                continuation.resume(
                    success(
                        BidNetwork(
                            params = mapOf(DTB_AD_RESPONSE_KEY to dtbAdResponse),
                            ecpm = getCpm(dtbAdResponse)?.toFloat(),
                            type = type
                        )
                    )
                )
            }
        }
    })
}
