/*
 * Copies the test-device flag from each init plan into the repository, so the latest plan always
 * decides.
 */
package com.weldedor.android.xmediator.core.internal

/**
 * Keeps what the init response says about debug mode.
 */
internal interface DebugModeService {
    suspend fun write(plan: NetworkInitPlan)
}

internal class DefaultDebugModeService(private val repository: DebugModeRepository) : DebugModeService {
    override suspend fun write(plan: NetworkInitPlan) {
        repository.save(plan.isTestDevice)
    }
}
