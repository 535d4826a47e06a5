/*
 * Provides one shared listener that forwards crash insight messages to the logger as warnings
 * under the error reporting category.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Where crash insights are announced; they are logged.
 */
internal object CrashEventNotifier {
    private val logListener: (String) -> Unit = { message ->
        XMediatorLogger.warning(Category.errorReporting) { message }
    }

    /**
     * Always returns the same lambda instance.
     */
    fun listener(): (String) -> Unit = logListener
}
