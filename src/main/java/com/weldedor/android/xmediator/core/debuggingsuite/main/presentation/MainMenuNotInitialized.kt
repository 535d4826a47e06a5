/*
 * MainMenuContract implementation that takes no dependencies, unlike MainMenuViewModel.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

internal class MainMenuNotInitialized : MainMenuContract
