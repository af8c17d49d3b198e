/*
 * Looks up a mediator by the name given in a banner configuration and asks it to load a banner
 * view with that configuration's settings.
 */
package com.drabenex.xads.mediation.infrastructure

import android.content.Context
import com.drabenex.xads.mediation.domain.MediatedBannerView
import com.drabenex.xads.mediation.domain.Mediator
import com.drabenex.xads.mediation.domain.model.MediationConfiguration

internal class MediationService(mediators: List<Mediator>) {

    /**
     * Keyed by each mediator's name, and toMap keeps the last mediator when two share a name.
     */
    private val mediatorsMap: Map<String, Mediator> = mediators.map { it.name to it }.toMap()

    /**
     * Returns null when no mediator matches, for example a configuration naming "mopub" when only
     * "admob" and "dfp" are registered.
     */
    fun getMediatedBannerView(configuration: MediationConfiguration, context: Context): MediatedBannerView? =
        mediatorsMap[configuration.mediator]?.loadBannerView(
            adUnit = configuration.adUnit,
            bannerEventListener = configuration.bannerEventListener,
            context = context,
            prebidKeys = configuration.prebidKeys
        )
}
