/*
 * Called as ReportIdGenerator(); each call returns a new random version-4 UUID string.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.UUID

internal object ReportIdGenerator {
    operator fun invoke(): String = UUID.randomUUID().toString()
}
