package com.drabenex.ads.core.utils

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Returns a dispatcher that runs each given task on the main thread after [delayInSeconds] seconds.
 */
fun createUIDelayedTaskDispatcher(delayInSeconds: Long): (() -> Unit) -> Unit = { task ->
    GlobalScope.launch(Dispatchers.Main) {
        // Runs in GlobalScope, so no caller lifecycle cancels it; 3 seconds waits 3000 ms.
        delay(TimeUnit.SECONDS.toMillis(delayInSeconds))
        task()
    }
}
