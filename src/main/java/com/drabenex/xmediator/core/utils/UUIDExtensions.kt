package com.drabenex.xmediator.core.utils

import java.util.UUID

/**
 * The first 8 hex digits, enough to tell ads apart in logs, e.g. "1a2b3c4d".
 */
internal fun UUID.short(): String = toString().substring(0, 8)
