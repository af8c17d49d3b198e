/*
 * Builds a MediationConfiguration from its four parts, passed on in the same order; the JvmName
 * sets the Java-facing class name.
 */
@file:JvmName("MediationConfigurationKt")

package com.drabenex.xads.mediation.domain.model

import com.drabenex.xads.mediation.domain.BannerEventListener

fun createMediatorConfiguration(
    adUnit: String,
    bannerEventListener: BannerEventListener,
    mediator: String,
    prebidKeys: Map<String, String>
): MediationConfiguration {
    return MediationConfiguration(adUnit, bannerEventListener, mediator, prebidKeys)
}
