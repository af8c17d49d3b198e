/*
 * Log text for a banner that loaded while its view is not shown.
 */
package com.drabenex.xmediator.core.domain.banner

internal object NotShownLoadedLog : () -> String {
    override fun invoke(): String = "Banner loaded but view is not shown."
}
