package com.drabenex.xmediator

import android.os.Looper
import com.drabenex.xmediator.core.delivery.XMediatorSdk
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

/**
 * XMediatorSdk starts once per process, and Robolectric keeps a sandbox's static state between
 * tests: this lets a test start it again (against its own stand-in ad server).
 */
fun resetXMediatorSdk() {
    val instance = XMediatorSdk::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
    instance.javaClass.getDeclaredField("initialized").apply { isAccessible = true }
        .let { (it.get(instance) as AtomicBoolean).set(false) }
    instance.javaClass.getDeclaredField("diComponent").apply { isAccessible = true }.set(instance, null)
}

/** Runs the main looper (its clock moving on with the wall clock) until [done] holds or the time runs out. */
fun idleMainUntil(timeoutMillis: Long = 60_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}
