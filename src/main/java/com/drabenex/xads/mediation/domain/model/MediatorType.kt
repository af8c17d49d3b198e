/*
 * Mediator type names as string constants; the source-only annotation leaves the values as plain
 * strings at runtime.
 */
package com.drabenex.xads.mediation.domain.model

@Retention(AnnotationRetention.SOURCE)
annotation class MediatorType {
    companion object {
        const val ADMOB = "admob"
        const val DFP = "dfp"
        const val MOPUB = "mopub"
        const val XMEDIATOR = "xmediator"
        const val POLLFISH = "pollfish"
    }
}
