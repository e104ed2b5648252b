/*
 * Keeps a blur window behind the preedit bubble while this composable stays composed, and updates
 * it from the latest arguments.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.IntRect
import com.melrorio.xime.service.ImeGlassBlurWindow

/** The window blur behind the preedit bubble at [rect]; shown while composed, disposed with it. */
@Composable
internal fun PreeditBubbleBlur(rect: IntRect, blurRadius: Float, cornerRadius: Float, dimmed: Boolean) {
    val view = LocalView.current
    // Keyed on the view, so a new view gets a new window and the effect below restarts.
    val window = remember(view) { ImeGlassBlurWindow(view) }
    DisposableEffect(window) {
        window.isVisible = true
        PreeditBubbleBlurDisposer(window)
    }
    // cornerRadius is truncated, so 11.8 becomes 11.
    SideEffect(ImeGlassBlurUpdate(window, !dimmed, cornerRadius.toInt(), blurRadius, rect))
}
