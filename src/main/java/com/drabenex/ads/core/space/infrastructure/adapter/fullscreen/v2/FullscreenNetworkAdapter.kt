/*
 * Sets the contract for a fullscreen ad network adapter. load gets a suspend requestBids function
 * that yields a T or null. status, show, getExtraTrackingProperties and clear act on the adapter,
 * and lifecycle events reach eventCallback through notify.
 */
package com.drabenex.ads.core.space.infrastructure.adapter.fullscreen.v2

import android.app.Activity
import android.content.Context
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties

interface FullscreenNetworkAdapter<T> {
    var eventCallback: ((NetworkAdapterEvent, CustomTrackingProperties) -> Unit)?

    fun load(
        context: Context,
        isDebug: Boolean,
        adConfig: AdAdapterConfiguration,
        requestBids: suspend () -> T?,
    )

    fun notify(
        event: NetworkAdapterEvent,
        properties: CustomTrackingProperties? = null,
    ) {
        // Missing properties become the shared empty set, so the callback never gets null; with no
        // callback set, the event is dropped.
        eventCallback?.invoke(event, properties ?: CustomTrackingProperties.emptyTrackingProperties)
    }

    fun status(): AdStatus

    fun getExtraTrackingProperties(type: AdSpaceEventType): CustomTrackingProperties

    fun clear()

    fun show(activity: Activity)
}
