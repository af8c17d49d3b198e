package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The app's visibility from the process lifecycle: Foreground while an activity is started. The
 * flow must be collected on the main thread; it emits the current value first.
 */
class AppVisibilityState(
    private val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get(),
) {
    val appVisibilityFlow: Flow<AppVisibility> = callbackFlow {
        val observer = LifecycleEventObserver { owner, _ ->
            trySend(
                if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) AppVisibility.Foreground
                else AppVisibility.Background
            )
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        awaitClose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
