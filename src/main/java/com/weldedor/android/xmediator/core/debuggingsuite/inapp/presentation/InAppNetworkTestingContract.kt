/*
 * Marker type for the in-app network testing screen's view model.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

internal interface InAppNetworkTestingContract
