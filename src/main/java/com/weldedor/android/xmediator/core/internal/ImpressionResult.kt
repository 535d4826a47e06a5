/*
 * A sealed result with two cases: the shared Impressed object, or Failed carrying a numeric code
 * and a message.
 */
package com.weldedor.android.xmediator.core.internal

internal sealed class ImpressionResult {
    object Impressed : ImpressionResult()

    class Failed(val code: Int, val message: String) : ImpressionResult()

    companion object {
        /**
         * The code of a failure because another view covered the banner.
         */
        const val OBSTRUCTED = 1
    }
}
