/*
 * Sets server ad support so that fullscreen ads get a background mask and never-expiring caching,
 * on top of the DefaultServerSupportConfigurator defaults.
 */
package com.drabenex.xads.xmediator

import com.drabenex.ads.core.config.DefaultServerSupportConfigurator
import com.drabenex.ads.core.config.ServerSupportConfigurator
import com.drabenex.ads.core.space.domain.adapter.cached
import com.drabenex.ads.core.space.domain.adapter.ExpirationPolicies
import com.drabenex.ads.core.space.infrastructure.adapter.mask.adsWithBackgroundMask

class XMediatorServerConfiguratorV1 : DefaultServerSupportConfigurator(), ServerSupportConfigurator {

    init {
        // The calls are chained, so cached receives the masked adapter rather than the plain one.
        fullscreen {
            it
                .adsWithBackgroundMask()
                .cached(ExpirationPolicies.never())
        }
    }
}
