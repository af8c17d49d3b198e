/*
 * Log text for when the banner listener's impression callback is called.
 */
package com.drabenex.xmediator.core.domain.banner

internal object ImpressionLog : () -> String {

    override fun invoke(): String = "Calling bannerListener#onImpression"
}
