/*
 * Wraps a settings page in a full-size box filled with the surface colour. It hands one remembered
 * SettingsGutterScroll holder to its content through a composition local. Scroll modifiers inside
 * add a Target to that holder while composed. Each Target carries the scroll state and its bounds
 * in root coordinates, and is removed on disposal. settingsVerticalScroll combines that
 * registration with vertical scrolling and bottom padding for the keyboard preview.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp

/**
 * The default is null, so settingsGutterScroll registers nothing outside SettingsWidthLimit.
 */
val LocalSettingsGutterScroll = staticCompositionLocalOf<SettingsGutterScroll?> { null }

/** Height the keyboard preview takes at the bottom of a settings page; scrolling content pads by it. */
val LocalKeyboardPreviewInset = compositionLocalOf { 0.dp }

@Composable
fun SettingsWidthLimit(content: @Composable () -> Unit) {
    // Remembering the holder keeps the same targets collection across recompositions of the page.
    val gutterScroll = remember { SettingsGutterScroll() }
    // TopCenter places the content at the top, centred horizontally in the full-size surface.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface, RectangleShape),
        contentAlignment = Alignment.TopCenter,
    ) {
        CompositionLocalProvider(LocalSettingsGutterScroll provides gutterScroll) {
            content()
        }
    }
}

// Registers the scroll state with the enclosing gutter scroll holder, if any.
fun Modifier.settingsGutterScroll(state: ScrollableState): Modifier = composed {
    val gutterScroll = LocalSettingsGutterScroll.current
    if (gutterScroll != null) {
        // Keying on both the holder and the state creates a new Target only when either changes.
        // The connection overrides nothing, so it keeps the interface defaults.
        val target = remember(gutterScroll, state) { SettingsGutterScroll.Target(state, object : NestedScrollConnection {}) }
        // When the target changes, the old effect's onDispose removes the previous Target before
        // the new one is added.
        DisposableEffect(gutterScroll, target) {
            gutterScroll.targets += target
            onDispose {
                // Removes only this registration; a state registered later stays.
                gutterScroll.targets.remove(target)
            }
        }
        // This modifier only registers the state and its bounds and adds no layout or drawing.
        Modifier.onGloballyPositioned { target.bounds = it.boundsInRoot() }
    } else {
        Modifier
    }
}

@Composable
fun Modifier.settingsVerticalScroll(): Modifier {
    // The same state is both registered and scrolled, so the holder sees the state that actually
    // moves.
    val scrollState = rememberScrollState()
    // Padding comes after verticalScroll, so it pads the scrolled content and lets the last item
    // scroll clear of the preview. With the 0.dp default no space is added.
    return this
        .settingsGutterScroll(scrollState)
        .verticalScroll(scrollState)
        .padding(bottom = LocalKeyboardPreviewInset.current)
}
