/*
 * Paints the areas beside a keyboard rectangle inside a rounded band. The rectangle is found from
 * rectProvider and offsetState in the same way as in GradientOrImageBackgroundDraw. The band spans
 * the full width between the rect's top and bottom, and a Difference clip removes the rect itself.
 * Inside what remains it draws, in priority order, a gradient from colors, a solid fill with
 * mirrored image copies, or the node's content.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.BackgroundConfig

internal class RoundedBackgroundDraw(
    private val topRadius: Dp,
    private val bottomRadius: Dp,
    private val offsetState: MutableState<Offset?>,
    private val rectProvider: () -> androidx.compose.ui.geometry.Rect?,
    private val colors: List<Color>?,
    private val config: BackgroundConfig,
    private val useFill: Boolean,
    private val color: Color,
    private val bitmap: ImageBitmap?,
    private val imageConfig: BackgroundConfig?,
    private val motion: KeyboardBackgroundMotion?,
    private val isDark: Boolean,
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawScope: ContentDrawScope) {
        drawScope.draw()
    }

    private fun ContentDrawScope.draw() {
        val offset = offsetState.value
        val rect = if (offset != null) {
            rectProvider()
                ?.takeIf { it.width > 0f && it.height > 0f }
                ?.translate(-offset.x, -offset.y)
        } else {
            null
        }

        // Returning here also skips drawContent, so nothing shows until a non-empty rect and an
        // offset exist.
        if (rect == null) {
            return
        }

        val clipTop = rect.top
        val clipBottom = rect.bottom
        val clipLeft = rect.left
        val clipRight = rect.right

        // Both top corners use topRadius and both bottom corners use bottomRadius, converted from
        // Dp with this scope's density.
        val tl = with(this) { topRadius.toPx() }
        val br = with(this) { bottomRadius.toPx() }
        val path = Path().apply {
            addRoundRect(
                RoundRect(
                    left = 0f,
                    top = clipTop,
                    right = size.width,
                    bottom = clipBottom,
                    topLeftCornerRadius = androidx.compose.ui.geometry.CornerRadius(tl),
                    topRightCornerRadius = androidx.compose.ui.geometry.CornerRadius(tl),
                    bottomLeftCornerRadius = androidx.compose.ui.geometry.CornerRadius(br),
                    bottomRightCornerRadius = androidx.compose.ui.geometry.CornerRadius(br),
                ),
            )
        }

        drawContext.canvas.apply {
            // The outer save holds the rounded path clip and the inner one holds the Difference
            // clip; they are restored in reverse order.
            save()
            clipPath(path)
            drawContext.canvas.apply {
                save()
                // 排除键盘矩形，只在其两侧绘制
                clipRect(clipLeft, clipTop, clipRight, clipBottom, ClipOp.Difference)
                when {
                    colors != null -> {
                        // The gradient line is measured against the keyboard rect, not the full
                        // canvas.
                        val (s, e) = gradientLine(config, rect)
                        drawRect(
                            brush = Brush.linearGradient(colors = colors, start = s, end = e),
                            size = size,
                        )
                    }
                    useFill -> {
                        drawRect(color = color)
                        // An image needs both bitmap and imageConfig; if either is missing, only
                        // the solid color shows.
                        if (bitmap != null && imageConfig != null) {
                            val s = motion?.transform
                            val imgW = clipRight - clipLeft
                            val imgH = clipBottom - clipTop
                            val mirrorW = clipRight - clipLeft
                            // scale(-1, 1) maps x to mLeft - x. Example: a rect from 100 to 300
                            // puts flipped copies over -100..100 and 300..500, one on each side.
                            val mirrorLeft = listOf(
                                clipLeft,
                                clipRight + mirrorW,
                            )
                            for (mLeft in mirrorLeft) {
                                translate(mLeft, clipTop)
                                save()
                                scale(-1f, 1f)
                                drawMovingImageBackground(bitmap, imageConfig, color, imgW, imgH, s)
                                restore()
                                translate(-mLeft, -clipTop)
                            }
                            // Called once, after both copies and still inside both clips.
                            drawImageOverlay(imageConfig, isDark)
                        }
                    }
                    else -> {
                        // With neither colors nor useFill set, the content itself is drawn,
                        // limited to the clipped side areas.
                        drawContent()
                    }
                }
                restore()
            }
            restore()
        }
    }
}
