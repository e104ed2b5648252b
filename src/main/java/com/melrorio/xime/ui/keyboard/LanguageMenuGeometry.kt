/*
 * Measures the full-size box that holds the language menu and hands its root-relative bounds to
 * the content through a composition local, so children can place themselves against the panel.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned

/** 语言菜单的几何信息。 */
internal data class LanguageMenuGeometry(
    val bounds: Rect,
    val rowHeightPx: Float,
    val anchoredAbove: Boolean,
)

/**
 * Outside any LanguageMenuPanel this reads Rect.Zero; being static, each change of bounds
 * recomposes the whole provided subtree.
 */
val LocalLanguageMenuPanel = staticCompositionLocalOf { Rect.Zero }

@Composable
fun LanguageMenuPanel(content: @Composable () -> Unit) {
    // Stays Rect.Zero until the first layout pass reports bounds, so the first composition of the
    // content sees an empty panel.
    var panelBounds by remember { mutableStateOf(Rect.Zero) }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { panelBounds = it.boundsInRoot() },
        contentAlignment = Alignment.TopStart,
    ) {
        // Each new bounds value written by onGloballyPositioned recomposes this provider with it.
        CompositionLocalProvider(LocalLanguageMenuPanel provides panelBounds) {
            content()
        }
    }
}
