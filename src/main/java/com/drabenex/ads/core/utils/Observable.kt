/*
 * Registration and removal of observers for events of type T.
 */
package com.drabenex.ads.core.utils

interface Observable<T> {
    fun addObserver(observer: Observer<T>)
    fun removeObserver(observer: Observer<T>)
    fun clearObservers()
}
