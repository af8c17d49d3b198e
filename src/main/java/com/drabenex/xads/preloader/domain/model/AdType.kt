/*
 * The kinds of ad that a preload configuration can name.
 */
package com.drabenex.xads.preloader.domain.model

enum class AdType {
    Interstitial,
    Rewarded,
    Offerwall,
    Survey
}
