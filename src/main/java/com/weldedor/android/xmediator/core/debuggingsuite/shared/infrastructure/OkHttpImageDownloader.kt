/*
 * ImageDownloader backed by an injected OkHttpClient, using the singleton InMemoryImagesRepository
 * as its image store.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import okhttp3.OkHttpClient

internal class OkHttpImageDownloader(
    private val client: OkHttpClient,
    private val imagesRepository: InMemoryImagesRepository
) : ImageDownloader
