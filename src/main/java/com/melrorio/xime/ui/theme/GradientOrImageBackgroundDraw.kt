/*
 * Draws a background behind content, either as a linear gradient or as a flipped reflection of the
 * bitmap below a keyboard rectangle. The rectangle comes from rectProvider, shifted into this
 * node's coordinates by subtracting offsetState's offset. It is used only when the offset is known
 * and the rectangle has positive width and height. Content is drawn last in every branch.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import com.melrorio.xime.settings.BackgroundConfig

internal class GradientOrImageBackgroundDraw(
    private val config: BackgroundConfig,
    private val isDark: Boolean,
    private val bitmap: ImageBitmap?,
    private val color: Color,
    private val offsetState: MutableState<Offset?>,
    private val rectProvider: () -> androidx.compose.ui.geometry.Rect?,
    private val motion: KeyboardBackgroundMotion?,
    private val mirror: Boolean,
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawScope: ContentDrawScope) {
        drawScope.draw()
    }

    private fun ContentDrawScope.draw() {
        val offset = offsetState.value
        // Example: a rect with top 400 and an offset of (0, 300) becomes top 100 here; a zero-size
        // rect or a null offset gives null.
        val keyboardRect = if (offset != null) {
            rectProvider()
                ?.takeIf { it.width > 0f && it.height > 0f }
                ?.translate(-offset.x, -offset.y)
        } else {
            null
        }

        // Any type other than "gradient" takes the image branch.
        if (config.type == "gradient") {
            // Without configured colors, a two-stop list of one color still goes through the
            // gradient path and gives a flat fill.
            val colors = gradientColors(config, isDark) ?: listOf(color, color)
            val (s, e) = gradientLine(config, keyboardRect ?: size.toRect())

            drawRect(
                brush = Brush.linearGradient(
                    colors = colors,
                    start = s,
                    end = e,
                ),
                size = size,
            )
        } else {
            // The image is drawn only when both the rect and the bitmap exist.
            if (keyboardRect != null && bitmap != null) {
                drawRect(color = color)

                val canvasW = size.width
                val canvasH = size.height
                drawContext.canvas.apply {
                    save()
                    clipRect(0f, 0f, canvasW, canvasH)
                    val s = motion?.transform
                    val imageH = keyboardRect.bottom - keyboardRect.top
                    // 以键盘底边为轴，在其下方垂直翻转绘制
                    val flippedTop = keyboardRect.bottom + imageH
                    // Example: a rect from top 100 to bottom 300 gives imageH 200 and flippedTop
                    // 500; after scale(1, -1), image y 0..200 lands on 500..300, right under the
                    // keyboard.
                    translate(keyboardRect.left, flippedTop)
                    save()
                    scale(1f, -1f)
                    drawMovingImageBackground(bitmap, config, color, keyboardRect.right - keyboardRect.left, imageH, s)
                    restore()
                    // The translation is undone by hand because the outer save is still open for
                    // the clip.
                    translate(-keyboardRect.left, -flippedTop)
                    if (mirror) {
                        val mirrorW = keyboardRect.right - keyboardRect.left
                        // scale(-1, -1) maps x to mLeft - x, so the copy anchored at left spans
                        // left-W..left and the one at right+W spans right..right+W, one on each
                        // side of the centre reflection.
                        val mirrorLeft = listOf(
                            keyboardRect.left,
                            keyboardRect.right + mirrorW,
                        )
                        for (mLeft in mirrorLeft) {
                            translate(mLeft, flippedTop)
                            save()
                            scale(-1f, -1f)
                            drawMovingImageBackground(bitmap, config, color, mirrorW, imageH, s)
                            restore()
                            translate(-mLeft, -flippedTop)
                        }
                    }
                    restore()
                }

                // Called after the outer restore, so it runs outside the clip and the transforms.
                drawImageOverlay(config, isDark)
            } else {
                // With no rect or no bitmap, only the solid color is drawn and no overlay.
                drawRect(color = color)
            }
        }

        drawContent()
    }
}
