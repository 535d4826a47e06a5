/*
 * Log message for a failed webview info read; a null exception message is printed as "null".
 */
package com.weldedor.android.xmediator.core.internal

internal class WebViewInfoErrorMessage(private val exception: Exception) : () -> String {

    override fun invoke(): String = "Error retrieving webview info: " + exception.message
}
