/*
 * Wraps a fixed set of spectrum-animation settings in an object that can be used wherever a
 * composable lambda is expected; invoking it passes every stored value unchanged to
 * AudioSpectrumAnimation.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The properties are read-only, so showing different settings needs a new instance.
 */
internal class AudioSpectrumContent(
    private val modifier: Modifier,
    private val active: Boolean,
    private val intensity: Float,
    private val levels: FloatArray,
    private val smoothing: Float,
    private val barCount: Int,
    private val decay: Float,
    private val speed: Float,
) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            AudioSpectrumAnimation(
                modifier = modifier,
                active = active,
                intensity = intensity,
                levels = levels,
                smoothing = smoothing,
                barCount = barCount,
                decay = decay,
                speed = speed,
            )
        }
    }
