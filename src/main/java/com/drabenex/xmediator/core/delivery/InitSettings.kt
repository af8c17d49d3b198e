/*
 * Carries the options passed to SDK initialization, with a default for every field, plus a builder
 * that applies the same defaults to anything left unset.
 */
package com.drabenex.xmediator.core.delivery

import com.drabenex.xmediator.core.domain.core.Segmentation

data class InitSettings(
    val segmentation: Segmentation = Segmentation(),
    val userId: String = "",
    val adUnitIds: Set<String> = emptySet(),
    val clientVersion: String = "",
    val consentStatus: Int = 0,
    val test: Boolean = false,
    val verbose: Boolean = false
) {
    /**
     * Fields stay null until their setter runs, so build can tell unset from set; each setter
     * returns this builder for chaining, and a repeated setter call keeps the last value.
     */
    class Builder {
        private var segmentation: Segmentation? = null
        private var userId: String? = null
        private var adUnitIds: Set<String>? = null
        private var clientVersion: String? = null
        private var consentStatus: Int? = null
        private var test: Boolean? = null
        private var verbose: Boolean? = null

        fun setSegmentation(segmentation: Segmentation): Builder = apply { this.segmentation = segmentation }
        fun setUserId(userId: String): Builder = apply { this.userId = userId }
        fun setAdUnitIds(adUnitIds: Set<String>): Builder = apply { this.adUnitIds = adUnitIds }
        fun setClientVersion(clientVersion: String): Builder = apply { this.clientVersion = clientVersion }
        fun setConsentStatus(consentStatus: Int): Builder = apply { this.consentStatus = consentStatus }
        fun setTest(test: Boolean): Builder = apply { this.test = test }
        fun setVerbose(verbose: Boolean): Builder = apply { this.verbose = verbose }

        /**
         * Applies the constructor's default values to each unset field, so an empty builder yields
         * settings with the same defaults as InitSettings().
         */
        fun build(): InitSettings {
            return InitSettings(
                segmentation = segmentation ?: Segmentation(),
                userId = userId.orEmpty(),
                adUnitIds = adUnitIds ?: emptySet(),
                clientVersion = clientVersion.orEmpty(),
                consentStatus = consentStatus ?: 0,
                test = test ?: false,
                verbose = verbose ?: false
            )
        }
    }
}
