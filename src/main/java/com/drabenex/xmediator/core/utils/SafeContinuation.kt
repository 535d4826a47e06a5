/*
 * Turns a callback API into a suspend call: wrapCallback switches to the given context, suspends,
 * and gives the block a SafeContinuation whose first resume becomes the call's result.
 */
package com.drabenex.xmediator.core.utils

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Resumes the wrapped continuation at most once; later resumes are ignored.
 */
internal class SafeContinuation<T>(private val continuation: Continuation<T>) {
    private val resumed = AtomicBoolean(false)

    fun resume(value: T) {
        // compareAndSet lets only the first caller through, so a second resume never reaches the
        // continuation, which would throw.
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(value)
        }
    }
}

/**
 * Suspends in the given context until the callback-based block resumes its continuation.
 */
internal suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T =
    withContext(context) {
        suspendCancellableCoroutine { continuation -> block(SafeContinuation(continuation)) }
    }
