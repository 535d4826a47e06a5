package com.weldedor.android.xmediator.core.internal

import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * This class wraps the native okHttp request body so it can do gzip compression
 * when writing the request body object.
 */
internal class GzipRequestBody(private val delegate: RequestBody) : RequestBody() {
    /**
     * The compressed size is unknown before writing, so -1 leaves OkHttp to send the body chunked.
     */
    override fun contentLength() = -1L

    override fun contentType() = delegate.contentType()

    override fun writeTo(sink: BufferedSink) {
        val gzipSink = GzipSink(sink).buffer()
        delegate.writeTo(gzipSink)
        // Closing writes the gzip trailer; without it the body is an incomplete stream.
        gzipSink.close()
    }

}
