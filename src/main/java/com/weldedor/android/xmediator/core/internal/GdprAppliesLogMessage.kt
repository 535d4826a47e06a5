/*
 * Fixed log message stating that the IABTCF_gdprApplies value is present.
 */
package com.weldedor.android.xmediator.core.internal

internal object GdprAppliesLogMessage : () -> String {
    override fun invoke(): String = "IABTCF_gdprApplies is present"
}
