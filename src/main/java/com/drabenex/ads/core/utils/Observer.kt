/*
 * Receives events of type T through notify.
 */
package com.drabenex.ads.core.utils

interface Observer<T> {
    fun notify(event: T)
}
