/*
 * Implemented by components that accept a LogConfig through setLogConfig.
 */
package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.domain.papertrail.LogConfig

internal interface LogConfigAware {
    fun setLogConfig(logConfig: LogConfig)
}
