package com.drabenex.xmediator.core.utils.logging

/**
 * Fields attached to every remotely sent log line (e.g. app key, session id, SDK version).
 */
internal data class Metadata(val fields: Map<String, String>)
