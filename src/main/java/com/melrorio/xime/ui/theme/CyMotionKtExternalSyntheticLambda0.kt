/*
 * Writes the current value of one Animatable into a graphics layer on every invocation, with kind
 * choosing the mapping. Most kinds copy it to alpha. Kind 6 inverts it. Kind 5 slides the layer up
 * while fading it in. Kind 1 applies predictive-back scales, and kind 4 samples a scale curve from
 * capTimes and capScales. The argument must be a ReusableGraphicsLayerScope, and the result is
 * always Unit.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.material3.PredictiveBackChildTransformOrigin
import androidx.compose.material3.calculatePredictiveBackScaleX
import androidx.compose.material3.calculatePredictiveBackScaleY
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import com.melrorio.xime.ui.keyboard.capScales
import com.melrorio.xime.ui.keyboard.capTimes
import com.melrorio.xime.ui.keyboard.keyGlowScaleSlope

internal class CyMotionKtExternalSyntheticLambda0(private val animatable: Animatable<Float, AnimationVector1D>, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        val it = obj as ReusableGraphicsLayerScope
        when (kind) {
            0 -> {
                it.alpha = animatable.value as Float
            }
            1 -> {
                val pop = it.calculatePredictiveBackScaleX(
                    animatable.value as Float
                )
                val scaleY =
                    it.calculatePredictiveBackScaleY(
                        animatable.value as Float
                    )
                // scaleY becomes the ratio of the predictive-back X and Y scales, or 1 when the Y
                // scale is 0; scaleX is not touched.
                it.scaleY = if (scaleY != 0f) pop / scaleY else 1f
                it.transformOrigin =
                    PredictiveBackChildTransformOrigin
            }
            2 -> {
                it.alpha = animatable.value as Float
            }
            3 -> {
                it.alpha = animatable.value as Float
            }
            4 -> {
                // Progress is clamped to 0..1 and mapped to 0..500 on the capTimes axis; at or
                // past the last time the scale settles at 1.
                val x = (animatable.value as Float).coerceIn(0f, 1f) * 500f
                val s: Float =
                    if (x >= capTimes.last()) 1f
                    else {
                        // Takes the first segment whose end lies above x, which relies on capTimes
                        // ascending; below capTimes[0] this is segment 0 with a negative u.
                        val i = (0 until capTimes.size - 1).first { x < capTimes[it + 1] }
                        val c = capTimes[i]; val n = capTimes[i + 1]
                        val u = (x - c) / (n - c)
                        // 分段三次 Hermite 插值：斜率乘区间长度 (n - c)，换算到归一化参数 u。
                        val m0 = keyGlowScaleSlope(i) * (n - c)
                        val m1 = keyGlowScaleSlope(i + 1) * (n - c)
                        // At u = 0.5 the weights are 0.5, 0.125, 0.5 and -0.125, giving the mean
                        // of both scales plus 0.125 × (m0 − m1).
                        val u2 = u * u; val u3 = u2 * u
                        val h00 = 2f * u3 - 3f * u2 + 1f; val h10 = u3 - 2f * u2 + u
                        val h01 = -2f * u3 + 3f * u2; val h11 = u3 - u2
                        h00 * capScales[i] + h10 * m0 + h01 * capScales[i + 1] + h11 * m1
                    }
                it.scaleX = s
                it.scaleY = s
            }
            5 -> {
                // At progress 0.25 the layer sits 75% of its height lower and is 25% opaque; at 1
                // it rests in place.
                val remaining = 1f - (animatable.value as Float)
                it.translationY = remaining * it.size.height
                it.alpha = animatable.value as Float
            }
            6 -> {
                it.alpha = 1f - (animatable.value as Float)
            }
            7 -> {
                it.alpha = animatable.value as Float
            }
            else -> {
                it.alpha = animatable.value as Float
            }
        }
        return Unit
    }
}
