/*
 * Each accepted line is formatted and queued in pending; the first line of a batch launches a
 * flush after the delay, and the line that fills the batch launches one at once. flush takes and
 * clears the whole queue under the lock that sendLog uses, so each line goes in at most one post,
 * sent from an IO coroutine.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

/**
 * Sends log lines to the log service in gzipped batches: a batch goes when it holds BATCH_SIZE
 * lines or FLUSH_DELAY_MILLIS after its first line. Nothing is kept before a log config is set,
 * and lines below the config's level are dropped. A failed post is dropped too; it is not logged,
 * since that would log again through this appender.
 */
internal class RemoteAppender : LoggingAppender, LogConfigAware {
    /**
     * Lazy, so the client is built and the host is read only at the first flush.
     */
    private val logService: LogService by lazy {
        // A client of its own: these lines go to the log service, not through the ad server's
        // interceptors.
        Retrofit.Builder()
            .baseUrl(HostSupplier.getHost())
            .client(OkHttpClient())
            .build()
            .create(LogService::class.java)
    }
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Guarded by its own monitor in both sendLog and flush.
     */
    private val pending = mutableListOf<String>()

    @Volatile
    private var metadata: Metadata? = null

    @Volatile
    private var logConfig: LogConfig? = null

    override fun sendLog(category: Category, level: Level, message: () -> String) {
        // Flushes launched here keep this config for the token, even if a newer one is set before
        // they run.
        val config = logConfig ?: return
        if (level < config.level) return
        // The message lambda runs only after both checks, so dropped lines are never built.
        val line = format(category, level, message())
        val full = synchronized(pending) {
            pending.add(line)
            if (pending.size == 1) {
                scope.launch {
                    delay(FLUSH_DELAY_MILLIS)
                    flush(config)
                }
            }
            pending.size >= BATCH_SIZE
        }
        if (full) scope.launch { flush(config) }
    }

    override fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
    }

    override fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
    }

    private suspend fun flush(config: LogConfig) {
        val lines = synchronized(pending) { pending.toList().also { pending.clear() } }
        // Empty when another flush already took the lines, e.g. the delayed one after a full batch
        // was posted.
        if (lines.isEmpty()) return
        val body = lines.joinToString("\n").toRequestBody(TEXT_PLAIN)
        try {
            logService.postLogs(config.token, GzipRequestBody(body))
        } catch (e: Exception) {
            // Dropped, see the class comment.
        }
    }

    /**
     * E.g. "2024-05-01T10:15:30.123Z WARN [BANNER] (1a2b3c4d) Banner failed app_key=abc"; the
     * milliseconds are left out when papertrail_milliseconds_disabled is set.
     */
    private fun format(category: Category, level: Level, message: String): String {
        val pattern = if (XMediatorToggles.papertrailMillisecondsEnabled) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'"
        // A new SimpleDateFormat is made per call, since one instance may not be shared across
        // threads.
        val timestamp = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        // Each metadata field adds a space and key=value; without metadata nothing is added.
        val fields = metadata?.fields.orEmpty().entries.joinToString("") { " ${it.key}=${it.value}" }
        return "$timestamp ${level.name} [${category.name}] $message$fields"
    }

    private companion object {
        const val BATCH_SIZE = 50
        const val FLUSH_DELAY_MILLIS = 2_000L
        val TEXT_PLAIN = "text/plain; charset=utf-8".toMediaType()
    }
}
