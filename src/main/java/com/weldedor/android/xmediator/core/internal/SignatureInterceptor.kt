/*
 * Signs each request just before it goes on down the OkHttp chain: it reads the body into memory,
 * computes the HMAC, adds the three headers and proceeds with the rebuilt request.
 */
package com.weldedor.android.xmediator.core.internal

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Adds "X-XM-App-Key", "X-XM-Installation-Id" and "X-XM-Signature": the hex HMAC-SHA256 of the
 * body as sent (after any gzip), keyed with the app key. A request without a body signs "".
 */
internal class SignatureInterceptor(
    private val appKey: String,
    private val installationIdRepository: InstallationIdRepository,
    private val sessionProvider: SessionProvider,
    private val identifiersProvider: IdentifiersProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // writeTo copies the body into a Buffer; a null body leaves the buffer empty.
        val body = Buffer().also { request.body?.writeTo(it) }.readByteArray()
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(appKey.toByteArray(), "HmacSHA256")) }
        // Each of the 32 MAC bytes becomes two lowercase hex digits, giving 64 characters; %02x
        // formats a negative byte such as -1 as ff.
        val signature = mac.doFinal(body).joinToString("") { "%02x".format(it) }
        return chain.proceed(
            request.newBuilder()
                .header("X-XM-App-Key", appKey)
                .header("X-XM-Installation-Id", runBlocking { installationIdRepository.get() })
                .header("X-XM-Signature", signature)
                .build()
        )
    }
}
