/*
 * Drives the space key's language-name flash opacity from the shared record in SpaceLanguageFlash.
 * It works out where the current time falls in the flash timeline and snaps flashAlpha straight to
 * that value. If anything is still visible, it waits out the rest of the 900 ms hold and then
 * animates linearly to zero over whatever fade time remains.
 */
package com.melrorio.xime.ui.keyboard

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

class SpaceKeyButtonFlashAnimation(
    private val languageFlash: SpaceLanguageFlash.Flash?,
    private val displayName: String,
    private val flashAlpha: Animatable<Float, AnimationVector1D>
) {
    suspend fun run() {
        val flash = languageFlash
        val now = SystemClock.uptimeMillis()
        val name = displayName
        // Fully visible for 900 ms, then fades out linearly until 1500 ms
        val target = when {
            // A missing record, or one made for a different label, means no flash: alpha snaps to
            // 0 and run returns right after.
            flash == null || flash.name != name -> 0f
            else -> {
                // If startMs is later than now, elapsed is clamped to 0, so the label shows at
                // full opacity.
                val elapsed = (now - flash.startMs).coerceAtLeast(0L)
                when {
                    elapsed < 900L -> 1f
                    // Example: elapsed 1200 gives 1 - 300 / 600 = 0.5.
                    elapsed < 1500L ->
                        1f - (elapsed - 900L).toFloat() / 600f
                    else -> 0f
                }
            }
        }
        flashAlpha.snapTo(target)
        if (target <= 0f || flash == null) return
        val remainingHold = flash.startMs + 900L - now
        if (remainingHold > 0L) delay(remainingHold)
        // The clock is read again because the delay may have run long. The duration is clamped to
        // 1..600 so tween always gets a positive length that is no longer than the full fade.
        // Example: 1200 ms after start gives a 300 ms fade.
        val remainingFade = flash.startMs + 1500L -
            SystemClock.uptimeMillis()
        flashAlpha.animateTo(
            targetValue = 0f,
            animationSpec = tween(
                durationMillis = remainingFade.coerceIn(1L, 600L).toInt(),
                easing = LinearEasing
            )
        )
    }
}
