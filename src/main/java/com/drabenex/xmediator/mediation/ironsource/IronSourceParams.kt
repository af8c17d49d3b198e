/*
 * Carries the ironSource app key, which both Init and Load need; Load also names an instance.
 */
package com.drabenex.xmediator.mediation.ironsource

sealed class IronSourceParams(val appKey: String) {

    class Init(appKey: String) : IronSourceParams(appKey)

    class Load(val instanceId: String, appKey: String) : IronSourceParams(appKey)

    companion object
}
