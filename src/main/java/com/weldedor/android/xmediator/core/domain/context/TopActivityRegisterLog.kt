/*
 * Produces, only when invoked, a log line reporting registration of an activity, naming its fully
 * qualified class.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

internal class TopActivityRegisterLog(
    private val activity: Activity,
) : () -> String {
    override fun invoke() = StringBuilder()
        .append("registerWith: ")
        .append(activity::class.java.name)
        .toString()
}
