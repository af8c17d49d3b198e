/*
 * Shared test helpers: a minimal ad configuration, a recorder of tracked events, an Activity
 * builder, and a looper pump that waits for asynchronous work.
 */
package com.drabenex.ads

import android.app.Activity
import android.os.Looper
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

data class TestAdConfig(
    override val id: String,
    override val name: String = "space_$id",
    override val extras: Map<String, String> = emptyMap(),
) : AdAdapterConfiguration

/** What a tracking service received, in order. */
class TrackedEvents {
    val events = CopyOnWriteArrayList<Pair<String, Map<String, Any>>>()
    /**
     * Each tracked event is appended in arrival order. The copy-on-write list lets callbacks on
     * other threads add events while a test reads them.
     */
    val service = TrackingService { name, properties -> events += name to properties }
    val tracker = Tracker(service)
    /**
     * Names drop the ad_ prefix, so "ad_loaded" reads as "loaded". last needs the unprefixed name
     * and throws if no such event was recorded.
     */
    val names get() = events.map { it.first.removePrefix("ad_") }
    fun last(name: String) = events.last { it.first == "ad_$name" }.second
}

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Runs the main looper until [done] holds or 10 s passed (work may hop to the IO dispatcher). */
fun idleUntil(done: () -> Boolean) {
    // When the deadline passes, the loop ends without failing, so a condition that never holds
    // falls through to the test's own assertions.
    val deadline = System.currentTimeMillis() + 10_000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(5)
    } while (System.currentTimeMillis() < deadline)
}
