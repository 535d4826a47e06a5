/*
 * Write side of the debugging suite's state: initialization stores its error or its network plan,
 * and the app details.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.weldedor.android.xmediator.core.internal.AppDetails
import com.weldedor.android.xmediator.core.internal.NetworkInitPlan

internal interface DebuggingSuiteRepository {
    fun setInitializationResult(result: Either<InitResult.Error, NetworkInitPlan>)
    fun setAppDetails(appDetails: AppDetails)
}
