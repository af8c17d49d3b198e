package com.drabenex.xmediator.mediation.fyber

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * The Fyber spot an instance requests, with optional keywords and video muting.
 */
internal data class FyberLoadParams(
    val spotId: String,
    val keywords: String?,
    val muteVideo: Boolean?
) {
    companion object {
        /**
         * A missing or blank spot_id gives InvalidConfiguration; keywords and mute_video stay null
         * when absent.
         */
        fun createFrom(params: Map<String, String>): Either<AdapterLoadError, FyberLoadParams> =
            params["spot_id"]?.takeIf { it.isNotBlank() }?.let {
                success(FyberLoadParams(it, params["keywords"], params["mute_video"]?.toBoolean()))
            } ?: error(AdapterLoadError.InvalidConfiguration)
    }
}
