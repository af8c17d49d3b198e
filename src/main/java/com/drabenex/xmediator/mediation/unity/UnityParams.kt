/*
 * Unity settings shared by initialization and loading; Init adds the timeout and delay interval,
 * Load adds the placement id.
 */
package com.drabenex.xmediator.mediation.unity

sealed class UnityParams(
    val gameId: String,
    val isTest: Boolean,
    val isVerbose: Boolean
) {

    /**
     * Empty companion that lets the factory extension functions be called on UnityParams itself.
     */
    companion object

    class Init(
        val initTimeout: Long,
        val initDelayInterval: Long,
        gameId: String,
        test: Boolean,
        verbose: Boolean
    ) : UnityParams(gameId, test, verbose)

    class Load(
        val placementId: String,
        gameId: String,
        test: Boolean,
        verbose: Boolean
    ) : UnityParams(gameId, test, verbose)
}
