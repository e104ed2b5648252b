/*
 * Clears the host view's system gesture exclusion rectangles when a Compose effect is disposed,
 * but only when AndroidPlatform.gestureExclusion is true.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

import com.melrorio.xime.platform.AndroidPlatform

private class GestureExclusionDisposable(private val hostView: View) : DisposableEffectResult {
    override fun dispose() {
        if (AndroidPlatform.gestureExclusion) {
            hostView.setSystemGestureExclusionRects(emptyList())
        }
    }
}
