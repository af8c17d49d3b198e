/*
 * Models the ways an instance can fail to initialize or load as a closed set of error values, each
 * giving its readable text through the abstract message property. Fixed cases are singleton
 * objects with a constant message. LoadFailed, InvalidConfiguration and Skipped carry data and
 * build their text on each read. toString returns message, so logging or string templates show
 * that text.
 */
package com.drabenex.xmediator.core.domain.core.errors

sealed class InstanceError {

    object Timeout : InstanceError() {
        override val message = "Load timeout."
    }

    object InitTimeout : InstanceError() {
        override val message = "Init timeout."
    }

    object InvalidClassname : InstanceError() {
        override val message = "Invalid classname."
    }

    object UnsupportedType : InstanceError() {
        override val message = "Unsupported ad type."
    }

    object InitializationFailed : InstanceError() {
        override val message = "Initialization failed."
    }

    object Unexpected : InstanceError() {
        override val message = "Unexpected error."
    }

    data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null
    ) : InstanceError() {

        override val message: String
            get() {
                // Only the non-null parts are appended, in a fixed order. For example, adapterCode
                // 3 with reason "x" gives "Load failed. Adapter code 3. Reason: x.", and with all
                // three null the text is just "Load failed.".
                val result = StringBuilder()
                result.append("Load failed.")
                adapterCode?.let {
                    result.append(" Adapter code $adapterCode.")
                }
                errorName?.let {
                    result.append(" Adapter error name $errorName.")
                }
                reason?.let {
                    result.append(" Reason: $reason.")
                }
                return result.toString()
            }
    }

    object ReinitializationUnsupported : InstanceError() {
        override val message = "Reinitialization unsupported."
    }

    /**
     * This is a plain class rather than a data class, so two instances with the same key are not
     * equal.
     */
    class InvalidConfiguration(val key: String) : InstanceError() {
        override val message: String
            get() = "Invalid or missing configuration param: '$key'."
    }

    data class Skipped
    constructor(
        val reason: String
    ) : InstanceError() {
        override val message: String
            get() = "Skipped $reason."
    }

    abstract val message: String

    override fun toString() = message
}
