/*
 * Draws the frosted backdrop behind a node's content as a function object over ContentDrawScope.
 * When background opacity is above zero, it wraps the bitmap, pixels and slot in a
 * CandidatePageBackdropLambda and passes it to drawUnderTopFeather, with the feather top shifted
 * by the state's value.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.IntSize

import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.ui.keyboard.CandidatePageBackdropLambda

/**
 * 背景不透明度大于 0 时，先在顶部羽化区域之下绘制磨砂背景，再绘制内容。
 */
class FrostedGlassDrawAction(
    private val config: FrostedGlassConfig,
    private val source: GlassTopFeatherSource?,
    private val state: MutableState<Float>,
    private val bitmap: ImageBitmap?,
    private val pixels: FrostedBackdropPixels?,
    private val slot: BackgroundImageSlot?,
    private val cachedSize: IntSize,
    private val isDark: Boolean,
) : (ContentDrawScope) -> Unit {

    override fun invoke(drawScope: ContentDrawScope) {
        val opacity = config.backgroundOpacity
        if (opacity > 0f) {
            val sourceTop = source?.top?.value
            // For example, a feather top of 300 with state 120 gives 180. Without a source or top
            // it is null, and the height passed becomes 0.
            val relativeTop = if (source != null && sourceTop != null) {
                sourceTop - state.value
            } else {
                null
            }
            val composite = CandidatePageBackdropLambda(
                bitmap = bitmap,
                pixels = pixels,
                slot = slot,
                opacity = opacity,
                cachedSize = cachedSize,
                isDark = isDark,
            )
            drawUnderTopFeather(drawScope, relativeTop, source?.heightPx ?: 0f, composite)
        }
        // Content is drawn even when the opacity is zero, and it is always drawn over the
        // backdrop.
        drawScope.drawContent()
    }
}
