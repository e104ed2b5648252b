/*
 * Makes the same two background calls as BackgroundImageContentDraw on a plain DrawScope, with no
 * drawContent step; BackgroundImageUpdate hands it to the slot as the draw argument.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.melrorio.xime.settings.BackgroundConfig

internal class BackgroundImageOverlayDraw(
    private val bitmap: ImageBitmap,
    private val config: BackgroundConfig,
    private val color: Color,
    private val isDark: Boolean,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            drawImageBackground(bitmap, config, color)
            drawImageOverlay(config, isDark)
        }
    }
}
