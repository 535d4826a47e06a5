/*
 * Bundles the crash repository that is handed to each insights detector's start.
 */
package com.weldedor.android.xmediator.core.internal

internal class InsightsDependencies(val crashRepository: CrashRepository)
