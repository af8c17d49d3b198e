package com.drabenex.ads.core.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps observers in order of addition; an observer added twice is notified once.
 */
class ObservableSupport<T> : Observable<T> {

    private val observers = CopyOnWriteArrayList<Observer<T>>()

    override fun addObserver(observer: Observer<T>) {
        observers.addIfAbsent(observer)
    }

    override fun removeObserver(observer: Observer<T>) {
        observers.remove(observer)
    }

    override fun clearObservers() {
        observers.clear()
    }

    fun notify(event: T) {
        observers.forEach { it.notify(event) }
    }
}
