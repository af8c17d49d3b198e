/*
 * Turns on StrictMode from Android P onward. The thread policy detects every check the platform
 * offers. The VM policy detects leaked activities, closeables, SQLite objects and registrations.
 * Each policy has a listener that only logs the violation's stack trace as an error, so a
 * violation never crashes or stops the app.
 */
package com.drabenex.xmediator.core.domain.strictmode

import android.os.Build
import android.os.StrictMode
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

internal class StrictModeService {

    fun initialize() {
        // penaltyListener and the listener types need API 28, so on older devices this sets no
        // policy at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyListener(
                        DirectExecutor(),
                        StrictMode.OnThreadViolationListener {
                            XMediatorLogger.error { "(StrictMode): Thread policy violation: ${it.stackTraceToString()}" }
                        }
                    )
                    .build()
            )
            // Unlike the thread policy, only these four leak checks are enabled here, not
            // detectAll.
            StrictMode.VmPolicy.Builder()
                .detectActivityLeaks()
                .detectLeakedClosableObjects()
                .detectLeakedSqlLiteObjects()
                .detectLeakedRegistrationObjects()
                .penaltyListener(
                    DirectExecutor(),
                    StrictMode.OnVmViolationListener {
                        XMediatorLogger.error { "(StrictMode): VM policy violation: ${it.stackTraceToString()}" }
                    }
                )
                .build().let(StrictMode::setVmPolicy)
        }
    }

    // Runs violation callbacks on the reporting thread
    private class DirectExecutor : Executor {
        /**
         * The runnable runs inline before execute returns, so the log line is written on the
         * thread that hit the violation.
         */
        override fun execute(r: Runnable) {
            r.run()
        }
    }
}
