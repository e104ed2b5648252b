/*
 * Draws a keyboard preview on a Canvas sized to fit its box constraints at a fixed aspect ratio.
 * It runs as the content of a BoxWithConstraints scope. It reads the maximum width and height,
 * works out the canvas size, attaches semantics built from items, and hands drawing to a
 * LayoutPreviewChoicesLambda14 built from the stored settings. The semantics properties and the
 * draw callback are both remembered, so recomposition reuses them until their inputs change.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.InputModesLambda0
import com.melrorio.xime.ui.keyboard.LetterKeyboardFrame
import android.graphics.Paint

private class FittedCanvasLambda(
    private val aspectRatio: Float,
    private val modifier: Modifier,
    private val items: List<KeyboardPreviewItem>,
    private val spacing: Float,
    private val columns: Int,
    private val frame: LetterKeyboardFrame,
    private val inset: Float,
    private val highlighted: Boolean,
    private val onTap: ((KeyboardPreviewItem) -> Unit)?,
    private val showKeys: Boolean,
    private val showIcons: Boolean,
    private val showShadow: Boolean,
    private val color: Color,
    private val paint: Paint,
) : @Composable (BoxWithConstraintsScope) -> Unit {

    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        // Width is the starting point: with maxWidth 300dp and aspectRatio 2 the height is 150dp,
        // but if maxHeight is only 100dp the height becomes 100dp.
        val canvasWidth = scope.maxWidth
        // Keep the aspect ratio while staying within the available height.
        val canvasHeight = minOf(canvasWidth / aspectRatio, scope.maxHeight)
        // Width is recomputed from the capped height, so in the 100dp case it shrinks to 200dp
        // instead of keeping the full 300dp and breaking the ratio.
        val sizedModifier = modifier
            .size(width = (aspectRatio * canvasHeight.value).dp, height = canvasHeight)
            .semantics(properties = remember(items) { InputModesLambda0(5, items) })

        // The remember keys cover every value passed to the draw object; aspectRatio and modifier
        // are absent because the draw object does not receive them.
        Canvas(
            modifier = sizedModifier,
            onDraw = remember(spacing, columns, frame, inset, items, highlighted, onTap, showKeys, showIcons, showShadow, color, paint) {
                LayoutPreviewChoicesLambda14(
                    spacing = spacing, columns = columns, frame = frame, inset = inset, items = items, highlighted = highlighted, onTap = onTap, showKeys = showKeys, showIcons = showIcons, showShadow = showShadow, color = color, paint = paint,
                )
            },
        )
    }
}
