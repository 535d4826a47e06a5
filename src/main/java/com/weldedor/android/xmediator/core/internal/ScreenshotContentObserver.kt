/*
 * Registered with a Handler, it receives change notifications for media URIs and forwards each
 * one, with its looked-up path, to the detector.
 */
package com.weldedor.android.xmediator.core.internal

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore

/**
 * Passes each new media image to the detector with its file path, when the path can be read.
 */
internal class ScreenshotContentObserver(
    private val detector: FullscreenScreenshotDetector,
    handler: Handler,
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        uri ?: return
        detector.checkScreenshot(uri.toString(), pathOf(uri))
    }

    /**
     * Any exception from the query, such as a missing read permission, gives a null path. use
     * closes the cursor, and an empty result also gives null.
     */
    private fun pathOf(uri: Uri): String? = runCatching {
        detector.applicationContext.contentResolver
            .query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
    }.getOrNull()
}
