/*
 * Log text recording a call to the banner's resume.
 */
package com.drabenex.xmediator.core.domain.banner

internal object ResumeLog : () -> String {
    override fun invoke(): String = "Called Banner#resume()"
}
