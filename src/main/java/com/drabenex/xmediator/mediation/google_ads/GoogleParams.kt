/*
 * Holds Google ad settings; Load adds the ad unit id to the shared test flag.
 */
package com.drabenex.xmediator.mediation.google_ads

sealed class GoogleParams(val isTest: Boolean) {

    class Load(val adUnitId: String, isTest: Boolean) : GoogleParams(isTest)

    companion object
}
