/*
 * Log text reported when the banner request gets no fill.
 */
package com.drabenex.xmediator.core.domain.banner

internal object NoFillLog : () -> String {
    override fun invoke(): String = "Banner No Fill"
}
