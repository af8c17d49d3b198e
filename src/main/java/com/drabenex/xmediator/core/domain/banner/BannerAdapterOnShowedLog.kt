/*
 * Log text recording that the show listener reported the banner as shown.
 */
package com.drabenex.xmediator.core.domain.banner

internal object BannerAdapterOnShowedLog : () -> String {
    override fun invoke(): String = "Received showListener#onShowed"
}
