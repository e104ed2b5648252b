/*
 * Applies the band's shown offset to a graphics layer as translation, fade or both, depending on
 * classId.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.GraphicsLayerScope
import kotlin.math.abs
import kotlin.ranges.coerceIn

class RubberBandGraphicsLayer(
    private val band: RubberBand,
    private val classId: Int,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        when (classId) {
            0 -> {
                // 整栏随拖动平移，位移越大越淡（最多淡 30%）
                scope.translationX = band.shown
                // Example: threshold 40 and shown 30 give t = 30/60 = 0.5 and alpha 0.85. Any
                // shift of 60 or more stays at alpha 0.7.
                val t = (abs(band.shown) / (band.threshold * 1.5f)).coerceIn(0f, 1f)
                scope.alpha = 1f - t * 0.3f
            }
            1 -> {
                // Fades in with the pull: shown 20 against threshold 40 gives alpha 0.5, and alpha
                // is full from the threshold on.
                scope.alpha = (abs(band.shown) / band.threshold).coerceIn(0f, 1f)
            }
            else -> {
                scope.translationX = band.shown
            }
        }
    }
}
