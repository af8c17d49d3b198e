/*
 * Forwards each space operation to its banner adapter, passing the target given at construction to
 * load and show. Observers are delegated to the adapter, so a space observer receives the
 * adapter's events directly, and clearing the space's observers clears the adapter's. The space
 * keeps no state of its own; its status is whatever the adapter reports.
 */
package com.drabenex.ads.core.space.domain.banner

import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.banner.IEmbeddedAdapterV2
import com.drabenex.ads.core.utils.Observable

/**
 * A banner space: loads and shows its adapter's banner in the target's container.
 */
class EmbeddedAdSpaceV2(
    private val adAdapter: IEmbeddedAdapterV2,
    override val name: String,
    private val targetConfig: EmbeddedAdTargetConfig,
) : AdSpace, Observable<AdSpaceEvent> by adAdapter {

    override fun status(): AdStatus = adAdapter.requestStatus()

    override fun load() = adAdapter.requestLoad(targetConfig)

    override fun show() = adAdapter.showOn(targetConfig)

    override fun stop() = adAdapter.stop()

    override fun resume() = adAdapter.resume()

    override fun destroy() = adAdapter.destroy()
}
