/*
 * Pushes a bitmap into a BackgroundImageSlot. When the bitmap is present it also builds a
 * BackgroundImageOverlayDraw from the captured config, color and isDark; otherwise the bitmap and
 * the draw callback both go in as null.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import com.melrorio.xime.settings.BackgroundConfig

internal class BackgroundImageUpdate(
    private val bitmap: ImageBitmap?,
    private val slot: BackgroundImageSlot,
    private val config: BackgroundConfig,
    private val color: Color,
    private val isDark: Boolean,
) : () -> Unit {
    override fun invoke() {
        val modifier = if (bitmap != null) {
            BackgroundImageOverlayDraw(bitmap, config, color, isDark)
        } else {
            null
        }
        slot.update(bitmap, { null }, modifier)
    }
}
