/*
 * Each detector receives shared dependencies through start, which may suspend.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * A check of the app's health that runs once at SDK start.
 */
internal interface InsightsDetector {
    suspend fun start(context: InsightsDependencies)
}
