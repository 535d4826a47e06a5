/*
 * Logs the app's package name at debug level under the network-init category. It first switches to
 * the IO dispatcher, so the logging work does not run on the caller's thread.
 */
package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs its work on the IO dispatcher.
 */
internal class AsyncLogHelper {

    private fun log(function: () -> String) {
        XMediatorLogger.debug(Category.networkInitCategory()) {
            function()
        }
    }

    suspend fun logOnIo(context: Context) = withContext(Dispatchers.IO) {
        log { context.packageName }
    }
}
