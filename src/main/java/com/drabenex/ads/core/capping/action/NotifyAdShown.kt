package com.drabenex.ads.core.capping.action

/**
 * Records that an ad of the given type was shown.
 */
interface NotifyAdShown {
    operator fun invoke(adType: String)
}
