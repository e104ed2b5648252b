/*
 * Lays out an icon and an optional label for an editor key inside a BoxWithConstraints. It takes a
 * content scale from LocalKeyboardKeyContentScale, defaulting to 1, and lowers it in compact mode
 * to fit the box height. From that scale it sizes the icon and label and decides whether the label
 * fits. The key shape's outline is exposed through semantics, and the column is offset and
 * test-tagged by label.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class EditKeyboardLayoutKtExternalSyntheticLambda11(
    private val compact: Boolean,
    private val density: Density,
    private val keepSize: Boolean,
    private val shape: Shape?,
    private val offsetX: Float,
    private val offsetY: Float,
    private val label: String,
    private val vector: ImageVector,
    private val tint: Color,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val constraints = scope.constraints
        var scale = LocalKeyboardKeyContentScale.current ?: 1f
        if (compact) {
            // Shrink the content so that icon and label fit into the available height
            val maxScale = (scope.maxHeight - 12.dp).value / (14f * density.fontScale + 20f)
            // The scale never rises above the local value and never drops below 0.25. At fontScale
            // 1, a 48dp box gives 36/34 ≈ 1.06, so 1 stays. A 30dp box gives 18/34 ≈ 0.53.
            // Anything under about 20.5dp hits the 0.25 floor.
            scale = minOf(scale, maxScale.coerceAtLeast(0.25f))
        }
        // At scale 0.53 a compact icon is 20 × 0.53 ≈ 10.6dp.
        val iconSize = (if (compact) 20.dp else 24.dp) * scale
        // This converts sp to dp through density, so it grows with the user's font scale. It is
        // 14dp at scale 1 and fontScale 1.
        val labelLineHeight = with(density) { (14f * scale).sp.toDp() }
        // The label needs room for both rows. A compact key at scale 1 needs 14 + 20 = 34dp, so a
        // 48dp box shows it. keepSize hides the label regardless of height.
        val showLabel = !keepSize && scope.maxHeight >= labelLineHeight + iconSize
        // This caps the icon at the box height, since the floored scale can still leave the icon
        // taller than a very short box.
        val resolvedIconSize = minOf(scope.maxHeight, iconSize)

        // Constraints are in pixels, matching the pixel units createOutline expects.
        val size = Size(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat())
        // Outline of the key shape at the full box size, exposed through semantics
        val rendered = shape?.let { RenderedControlShape(it.createOutline(size, LayoutDirection.Ltr, density), size) }
        // offsetX and offsetY shift the whole column in dp. The semantics block sets nothing when
        // no shape was given.
        Column(
            modifier =
                Modifier
                    .offset(
                        x = offsetX.dp,
                        y = offsetY.dp
                    ).testTag("editor-label-$label")
                    .semantics { if (rendered != null) renderedShape = rendered },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // There is no content description. The visible label, when shown, is the only text.
            Icon(
                imageVector = vector,
                contentDescription = null,
                modifier = Modifier.size(resolvedIconSize),
                tint = tint,
            )
            if (showLabel) {
                // The line height here is 12 × scale sp, while the fit check above reserved 14 ×
                // scale.
                Text(
                    text = label,
                    color = tint,
                    fontSize = (10f * scale).sp,
                    lineHeight = (12f * scale).sp,
                    maxLines = 1,
                )
            }
        }
    }
}
