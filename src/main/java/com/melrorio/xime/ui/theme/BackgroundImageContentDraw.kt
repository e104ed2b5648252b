/*
 * Draw callback that calls drawImageBackground with the bitmap, config and color, then
 * drawImageOverlay with isDark, and finally drawContent, so the node's own children are painted
 * last, above both layers.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import com.melrorio.xime.settings.BackgroundConfig

/**
 * 背景图的完整绘制：背景 + overlay + 内容。
 */
internal class BackgroundImageContentDraw(
    private val bitmap: ImageBitmap,
    private val config: BackgroundConfig,
    private val color: Color,
    private val isDark: Boolean,
) : (ContentDrawScope) -> Unit {
    override fun invoke(drawScope: ContentDrawScope) {
        with(drawScope) {
            drawImageBackground(bitmap, config, color)
            drawImageOverlay(config, isDark)
            drawContent()
        }
    }
}
