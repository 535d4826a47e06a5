/*
 * Mapper type that NetworkStatusService receives for network statuses.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

internal interface NetworkStatusMapperService
