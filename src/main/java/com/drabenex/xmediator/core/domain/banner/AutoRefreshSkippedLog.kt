/*
 * Log text for an auto-refresh skipped while the view is not shown.
 */
package com.drabenex.xmediator.core.domain.banner

internal object AutoRefreshSkippedLog : () -> String {
    override fun invoke(): String = "Autorefresh skipped because view is not shown"
}
