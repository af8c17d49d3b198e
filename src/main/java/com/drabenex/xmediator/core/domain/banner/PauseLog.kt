/*
 * Log text recording a call to the banner's pause.
 */
package com.drabenex.xmediator.core.domain.banner

internal object PauseLog : () -> String {
    override fun invoke(): String = "Called Banner#pause()"
}
