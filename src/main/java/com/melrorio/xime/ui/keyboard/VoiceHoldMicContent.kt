/*
 * Wraps VoiceHoldMic as a composable lambda that forwards tint, size and the onHold callback on
 * each invocation.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class VoiceHoldMicContent(
    private val tint: Color,
    private val size: Float,
    private val onHold: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        VoiceHoldMic(tint, size, onHold)
    }
}
