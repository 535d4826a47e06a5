/*
 * trigger names the SDK frame as class name, a dot, then method name, e.g. Foo.load.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Why an error counts as the SDK's: the first frame of its stack that lies in the SDK.
 */
internal class ErrorRule(private val sdkFrame: StackTraceElement) {
    fun trigger(): String = "${sdkFrame.className}.${sdkFrame.methodName}"
}
