/*
 * Retries inside the OkHttp chain with no delay between tries; 4xx and other answers below 500 are
 * returned at once.
 */
package com.weldedor.android.xmediator.core.internal

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a request again, at most twice more, when it fails to connect or the server answers 5xx.
 * The last answer or failure is passed on.
 */
internal class RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 0
        while (true) {
            val response = try {
                chain.proceed(chain.request())
            } catch (e: IOException) {
                // On three connection failures attempt goes 1, 2, 3; the third exceeds MAX_RETRIES
                // and is rethrown, so a request is tried at most three times.
                if (++attempt > MAX_RETRIES) throw e
                continue
            }
            if (response.code < 500 || ++attempt > MAX_RETRIES) return response
            // Closed before the next try so the dropped answer releases its connection.
            response.close()
        }
    }

    private companion object {
        const val MAX_RETRIES = 2
    }
}
