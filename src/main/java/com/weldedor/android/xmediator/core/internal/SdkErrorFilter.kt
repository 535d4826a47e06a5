/*
 * Walks a throwable's cause chain and turns the first stack that has an SDK frame into an
 * ErrorRule for that frame, using StackTraceInspector.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Keeps only errors whose stack touches the SDK; anything else yields null.
 */
internal class SdkErrorFilter(private val inspector: StackTraceInspector) {

    /**
     * The throwable and each of its causes are inspected, outermost first.
     */
    fun match(throwable: Throwable): ErrorRule? =
        generateSequence(throwable) { it.cause }
            .firstNotNullOfOrNull { match(it.stackTrace) }

    fun match(stackTrace: Array<StackTraceElement>): ErrorRule? =
        inspector.firstSdkFrame(stackTrace)?.let { ErrorRule(it) }
}
