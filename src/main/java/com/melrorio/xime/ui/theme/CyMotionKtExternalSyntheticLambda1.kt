/*
 * Puts three drawing callbacks behind one invoke, with kind fixed by the secondary constructor
 * used. Kind 0 fades and scales a layer, kind 1 draws a cached tinted handle image, and kind 2
 * draws position-highlight corners. Fields a kind does not use get placeholders. The argument's
 * type must match the kind or the cast fails.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.text.selection.createHandleImage
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.melrorio.xime.ui.keyboard.KeyboardPositionHighlight
import com.melrorio.xime.ui.keyboard.drawPositionCorners

internal class CyMotionKtExternalSyntheticLambda1 private constructor(
    private val kind: Int,
    private val target: Any,
    private val flag: Boolean,
    private val transformOrigin: TransformOrigin,
    private val color: Color
) : (Any?) -> Any? {

    /**
     * Kind 1: target is the function passed on to the content draw, and color tints the handle
     * image.
     */
    constructor(color: Color, flag: Boolean, function: () -> Any?) : this(1, function, flag, TransformOrigin.Center, color)

    /**
     * Kind 0: the Boolean turns scaling on; without it only alpha follows progress.
     */
    constructor(animatable: Animatable<Float, AnimationVector1D>, scaled: Boolean, transformOrigin: TransformOrigin) : this(0, animatable, scaled, transformOrigin, Color.Unspecified)

    constructor(highlight: KeyboardPositionHighlight, color: Color, flag: Boolean) : this(2, highlight, flag, TransformOrigin.Center, color)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?): Any? {
        when (kind) {
            0 -> {
                val animatable = target as Animatable<Float, AnimationVector1D>
                // Alpha equals progress; with flag set, scale runs from 0.92 to 1, so progress 0.5
                // gives 0.96.
                val alpha = 0.0f + animatable.value as Float * 1.0f
                val scale: Float =
                    if (!flag) 1f else 0.92f + (animatable.value as Float) * (1f - 0.92f)
                val layer = obj as ReusableGraphicsLayerScope
                layer.alpha = alpha
                if (flag) {
                    layer.scaleX = scale
                    layer.scaleY = scale
                    layer.transformOrigin = transformOrigin
                }
                return Unit
            }
            1 -> {
                val function = target as () -> Any?
                val scope = obj as CacheDrawScope
                // The handle image is sized from half the cache width and tinted with SrcIn, so
                // only its shape survives in color; both are rebuilt only when the cache is.
                val handleImage = scope.createHandleImage(scope.size.width / 2.0f)
                val colorFilter = BlendModeColorFilter(color, BlendMode.SrcIn)
                return scope.onDrawWithContent(
                    LiquidGlassKtExternalSyntheticLambda12(function, flag, handleImage, colorFilter, 2)
                )
            }
            else -> {
                val highlight = target as KeyboardPositionHighlight
                val scope = obj as DrawScope
                val alpha = highlight.alpha.value
                // Draws nothing while the highlight alpha is zero or negative.
                if (!(alpha <= 0f)) {
                    scope.drawPositionCorners(Offset.Zero, scope.size, color, alpha, flag)
                }
                return Unit
            }
        }
    }
}
