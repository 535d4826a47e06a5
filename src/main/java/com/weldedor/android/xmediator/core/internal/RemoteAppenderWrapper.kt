/*
 * Forwards log lines to a remote appender and remembers the last metadata and log configuration it
 * was given, so they can be pushed to that appender again. The setters store a value and forward
 * it at once. applyStoredSettings reapplies the remembered metadata. If the repository holds a
 * config, that config replaces the remembered one before being applied.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender

internal class RemoteAppenderWrapper(private val repository: LogConfigRepository, private val remoteAppender: RemoteAppender = RemoteAppender()) : LoggingAppender, LogConfigAware {
    private var metadata: Metadata? = null
    private var logConfig: LogConfig? = null
    val tag = "RemoteAppenderWrapper"
    override fun sendLog(category: Category, level: Level, message: () -> String) = remoteAppender.sendLog(category, level, message)

    override fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
        remoteAppender.setMetadata(metadata)
    }

    fun applyStoredSettings() {
        metadata?.let {
            metadata = it
            remoteAppender.setMetadata(it)
        }

        if (repository.hasLogConfig()) {
            logConfig = repository.getLogConfig()
        }
        logConfig?.let {
            logConfig = it
            remoteAppender.setLogConfig(it)
        }
    }

    /**
     * Equality rests only on tag, which is the same constant in every instance. So any two
     * wrappers compare equal and hash alike, and collections treat them as one appender.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        return other is RemoteAppenderWrapper && tag == other.tag
    }

    override fun hashCode() = tag.hashCode()

    override fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
        remoteAppender.setLogConfig(logConfig)
    }
}
