/*
 * Contract for hosting an embeddable's view in a container and releasing it.
 */
package com.drabenex.xmediator.core.domain.banner

interface EmbeddableInflater {

    val view: ViewVisibilityFrameLayout?

    fun inflate(embeddable: Embeddable)

    fun destroy()
}
