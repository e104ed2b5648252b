/*
 * Wraps a MiniatureKeyboard call in a no-argument composable function object. The constructor
 * captures every argument and invoke forwards them unchanged, so the call can be stored or passed
 * wherever @Composable () -> Unit content is expected.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Each field maps to the MiniatureKeyboard parameter of the same name, so a new parameter needs a
 * field here and an argument in invoke.
 */
private class MiniatureKeyboardLambda(
    private val items: List<KeyboardPreviewItem>,
    private val selected: Boolean,
    private val backgroundColor: Color,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val compact: Boolean,
    private val cornerRadius: Float,
    private val highlighted: Boolean,
    private val onTap: ((KeyboardPreviewItem) -> Unit)?,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        MiniatureKeyboard(
            items = items,
            selected = selected,
            backgroundColor = backgroundColor,
            modifier = modifier,
            enabled = enabled,
            compact = compact,
            cornerRadius = cornerRadius,
            highlighted = highlighted,
            onTap = onTap,
        )
    }
}
