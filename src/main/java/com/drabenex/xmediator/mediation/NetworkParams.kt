package com.drabenex.xmediator.mediation

/**
 * A partner's params as the params parsers read them: every value as text. JSON numbers arrive
 * as doubles, so a whole number is written without a fraction ("5000", not "5000.0").
 */
internal fun Map<String, Any>.toNetworkParams(): Map<String, String> =
    mapValues { (_, value) ->
        if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value.toString()
    }
