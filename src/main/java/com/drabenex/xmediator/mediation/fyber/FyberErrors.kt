package com.drabenex.xmediator.mediation.fyber

import com.fyber.inneractive.sdk.external.InneractiveErrorCode

/**
 * The SDK error's name, as reported in RequestFailed.errorName.
 */
internal fun mapNameToString(error: InneractiveErrorCode): String = error.name
