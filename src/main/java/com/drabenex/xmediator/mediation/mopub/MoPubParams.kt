/*
 * Holds MoPub ad unit settings and parses them from a string map, returning null instead of an
 * error when the ad unit id is missing.
 */
package com.drabenex.xmediator.mediation.mopub

data class MoPubParams(val adUnitId: String, val keywords: String?, val isTest: Boolean) {

    companion object {

        fun createFrom(params: Map<String, String>): MoPubParams? {
            val adUnitId = params[ADUNIT_ID_KEY]
            val keywords = params[KEYWORDS_KEY]
            // Left nullable so a missing test key falls back to false below; keywords simply stay
            // null when absent.
            val isTest = params[TEST_KEY]?.toBoolean()

            return if (adUnitId != null) {
                MoPubParams(adUnitId, keywords, isTest ?: false)
            } else {
                null
            }
        }

        private const val ADUNIT_ID_KEY = "adunit_id"
        private const val KEYWORDS_KEY = "keywords"
        private const val TEST_KEY = "test"
    }
}
