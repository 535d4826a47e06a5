/*
 * Returns a new OkHttpClient built from the given one with each interceptor appended in list
 * order; the given client is unchanged.
 */
package com.weldedor.android.xmediator.core.internal

import okhttp3.Interceptor
import okhttp3.OkHttpClient

fun addInterceptors(
    okHttpClient: OkHttpClient,
    interceptors: List<Interceptor>,
): OkHttpClient =
    okHttpClient.newBuilder()
        .apply { interceptors.forEach { addInterceptor(it) } }
        .build()
