/*
 * A process-wide holder for the test and verbose flags and for one NotifiedEcpmService made on
 * first use.
 */
package com.weldedor.android.xmediator.core.di

import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService

/**
 * Values given to XMediator.initialize that classes built outside the locator read.
 */
internal object DIComponent {
    /**
     * Volatile, so a value written on one thread is seen by reads on any other.
     */
    @Volatile
    var test: Boolean = false

    @Volatile
    var verbose: Boolean = false

    val notifiedEcpmService: NotifiedEcpmService by lazy { NotifiedEcpmService() }
}
