/*
 * Lazily renders an init request, via its toString, as a log message.
 */
package com.weldedor.android.xmediator.core.internal

internal class InitRequestMessage(private val request: InitRequest) : () -> String {
    override fun invoke() = "Init request: $request"
}
