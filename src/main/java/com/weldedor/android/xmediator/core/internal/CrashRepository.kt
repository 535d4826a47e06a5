/*
 * Contract for counting crashes per id over time and for dropping those older than a retention
 * window.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Crash times recorded under an id; count is null while none is recorded.
 */
internal interface CrashRepository {
    suspend fun save(record: CrashRecord)

    suspend fun count(id: Int): Int?

    suspend fun deleteExpired(id: Int, retentionDays: Int)
}
