/*
 * Watches the external image store while a fullscreen ad is tracked and logs an error when a new
 * image looks like a foreground screenshot. startDetection registers one content observer on the
 * main looper and stores the placement's report. It also starts a main-thread coroutine that
 * mirrors app visibility into isInBackground. checkScreenshot decides whether an image uri and
 * path count as a match. On a match it logs the report and calls stopDetection, which unregisters
 * the observer, clears the report and cancels the visibility job.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class FullscreenScreenshotDetector(context: Context, private val appVisibilityState: AppVisibilityState) {

    internal val applicationContext: Context = context.applicationContext
    private val scope = CoroutineScope(CoroutineDispatchers().main())
    private var contentObserver: ScreenshotContentObserver? = null
    private var screenshotJob: Job? = null
    private var report: FullscreenScreenshotReport? = null

    private var isInBackground = false

    fun startDetection(placementId: String, adType: AdType, loadResult: LoadResult) {
        XMediatorLogger.debug(Category.screenshotDetector) { "FullscreenScreenshotDetector: Registering content observer" }
        // A repeated start keeps the observer already registered and only replaces the report and
        // the visibility job.
        if (contentObserver == null) {
            applicationContext.contentResolver.apply {
                ScreenshotContentObserver(this@FullscreenScreenshotDetector, Handler(Looper.getMainLooper())).also { observer ->
                    registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
                }.also { contentObserver = it }
            }
        }
        report = FullscreenScreenshotReport(placementId, adType, loadResult)
        // The previous visibility collector is cancelled so that only one coroutine writes
        // isInBackground.
        screenshotJob?.cancel()
        screenshotJob = scope.launch {
            appVisibilityState.observe().collect {
                isInBackground = it == AppVisibilityStatus.Background
            }
        }
    }

    fun stopDetection() {
        XMediatorLogger.debug(Category.screenshotDetector) { "FullscreenScreenshotDetector: UnRegistering content observer" }

        contentObserver?.let {
            applicationContext.contentResolver.unregisterContentObserver(it)
        }
        contentObserver = null
        report = null
        screenshotJob?.cancel()
    }
    
    fun checkScreenshot(uri: String, path: String?) {
        if (!isInBackground && (path?.contains(
                "screenshot",
                ignoreCase = true
            ) == true || uri.contains(
                "screenshot",
                ignoreCase = true
            ) || uri.contains("/external/images/media/", true))
        ) {
            XMediatorLogger.error(Category.screenshotDetector) { "FullscreenScreenshotDetector: Screenshot detected ${report?.describe()}" }
            // Detection stops after the first match, so later images are ignored until
            // startDetection runs again.
            stopDetection()
        }
    }
}
