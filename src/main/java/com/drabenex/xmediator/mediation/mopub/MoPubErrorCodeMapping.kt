package com.drabenex.xmediator.mediation.mopub

import com.mopub.mobileads.MoPubErrorCode

/**
 * The SDK's numeric code for the error.
 */
internal fun MoPubErrorCode.mapCodeToInt(): Int? = intCode

/**
 * The SDK's name for the error.
 */
internal fun MoPubErrorCode.mapNameToString(): String = name
