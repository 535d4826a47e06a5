/*
 * Reads the system's record of this app's most recent process exit and reports whether that exit
 * was a Java or a native crash. Any other exit reason, or no record at all, counts as no crash.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build

/**
 * Asks the system why the app's previous process ended (API 30+; false below).
 */
internal class PreviousExecutionChecker(
    private val application: Application = XMediatorLocator.application,
) {
    fun endedWithCrash(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        // A null package means this app, pid 0 means any process, and a max of 1 keeps only the
        // newest record.
        val lastExit = (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getHistoricalProcessExitReasons(null, 0, 1)
            .firstOrNull() ?: return false
        return lastExit.reason == ApplicationExitInfo.REASON_CRASH ||
            lastExit.reason == ApplicationExitInfo.REASON_CRASH_NATIVE
    }
}
