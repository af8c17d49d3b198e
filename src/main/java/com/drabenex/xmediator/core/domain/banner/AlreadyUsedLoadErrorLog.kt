/*
 * Supplies the log text refusing a load on an already-used banner.
 */
package com.drabenex.xmediator.core.domain.banner

internal object AlreadyUsedLoadErrorLog : () -> String {
    override fun invoke(): String = "Cannot perform load. Banner already used."
}
