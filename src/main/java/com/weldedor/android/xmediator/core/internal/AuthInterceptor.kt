/*
 * OkHttp interceptor that adds fixed platform and SDK version headers to every outgoing request
 * before passing it on.
 */
package com.weldedor.android.xmediator.core.internal

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Names the client on every request: "X-XM-Platform: android", "X-XM-Sdk-Version: 1.64.1".
 */
internal class AuthInterceptor : Interceptor {
    /**
     * header() replaces any value already set under the same name instead of adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("X-XM-Platform", "android")
                .header("X-XM-Sdk-Version", SDK_VERSION)
                .build()
        )

    companion object {
        const val SDK_VERSION = "1.64.1"
    }
}
