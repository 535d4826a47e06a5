package com.weldedor.android.xmediator.core.internal

/**
 * Brings the CMP's consent and the app's consent together; nothing reads it yet.
 */
internal class ConsentStatusProvider(
    private val consentDataSource: ConsentDataSource,
    private val consentService: ConsentService,
)
