/*
 * Closed set of reasons a show attempt is refused or fails. The fixed cases are singletons, while
 * ShowFailed carries optional adapter details. AlreadyUsed here is a different type from
 * LoadError.AlreadyUsed, even though both have the same text.
 */
package com.drabenex.xmediator.core.domain.core.errors

sealed class ShowError {

    object NotRequested : ShowError() {
        override val message = "Not requested."
    }

    object NoLongerAvailable : ShowError() {
        override val message = "No longer available."
    }

    object Loading : ShowError() {
        override val message = "Is loading."
    }

    object AlreadyUsed : ShowError() {
        override val message = "Already used."
    }

    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : ShowError() {

        override val message: String
            get() {
                // Only the non-null parts are appended. For example, adapterCode 7 with no
                // errorName gives "Show failed. Adapter code 7.".
                val result = StringBuilder()
                result.append("Show failed.")
                adapterCode?.let {
                    result.append(" Adapter code $adapterCode.")
                }
                errorName?.let {
                    result.append(" Adapter error name $errorName.")
                }
                return result.toString()
            }
    }

    abstract val message: String

    override fun toString() = message
}
