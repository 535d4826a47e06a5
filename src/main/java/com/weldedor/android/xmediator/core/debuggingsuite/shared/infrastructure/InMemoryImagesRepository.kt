/*
 * Process-wide singleton image store handed to OkHttpImageDownloader.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

internal object InMemoryImagesRepository
