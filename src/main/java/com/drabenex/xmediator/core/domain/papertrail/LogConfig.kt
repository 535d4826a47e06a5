package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Remote logging settings: the token sent as the Authorization header of v1/logs, and the lowest
 * level that is sent (e.g. WARN sends WARN and ERROR lines only).
 */
internal data class LogConfig(
    val token: String,
    val level: Level,
)
