/*
 * Log text recording that the show listener reported a dismissal.
 */
package com.drabenex.xmediator.core.domain.banner

internal object BannerAdapterOnDismissedLog : () -> String {
    override fun invoke(): String = "Received showListener#onDismissed"
}
