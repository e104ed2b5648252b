/*
 * Adapts StrokeKeyboardSwipeOverlay to a composable slot that supplies a Modifier, with every
 * other argument fixed at construction. invoke first works out whether that modifier differs from
 * the last call and folds the answer into the $changed bits. It then either calls the overlay,
 * passing only the modifier's bits, or skips the whole group. Captured callbacks and the swipe
 * State are forwarded untouched, so all state handling stays inside the overlay.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.InputProfile

class StrokeKeyboardSwipeOverlayLambda(
    private val labelColor: Color,
    private val textColor: Color,
    private val handleSize: Float,
    private val trailColor: Color,
    private val swipeThreshold: Float,
    private val accentColor: Color,
    private val borderColor: Color,
    private val showHint: Boolean,
    private val swipeDistance: Float,
    private val horizontalPadding: Dp,
    private val verticalPadding: Dp,
    private val onSwipe: (StrokeGesture, StrokeGesture) -> Unit,
    private val enabled: Boolean,
    private val callbacks: KeyboardCallbacks,
    private val backgroundColor: Color,
    private val onSwipeStart: (StrokeGesture) -> Unit,
    private val onSwipeEnd: (StrokeGesture) -> Unit,
    private val profile: InputProfile,
    private val swipeState: State<SwipeCommitState?>,
    private val label: String,
) : Function3<Modifier, Composer, Int, Unit> {
    override fun invoke(
        modifier: Modifier,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // dirty starts as the caller's flags. Bits 1 to 3 describe the modifier, and bit 0 is the
        // force bit.
        var dirty = `$changed`
        // Record whether the modifier changed so the overlay can be skipped when nothing did.
        if ((dirty and 6) == 0) {
            // When the caller left those bits at 0, meaning unknown, the composer compares the
            // modifier with its stored value. 4 means different and 2 means the same.
            dirty = dirty or if (`$composer`.changed(modifier)) 4 else 2
        }
        // 0x13 keeps bits 0, 1 and 4, and only the pattern 18 (modifier unchanged, bit 4 set, no
        // force) counts as nothing changed. For example, dirty 18 masks to 18 and the call may be
        // skipped, while dirty 20 masks to 16 and the overlay runs.
        if (`$composer`.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            // dirty and 0xe passes just the modifier's three bits. The force bit and everything
            // else are dropped, so the captured arguments reach the overlay with unknown change
            // state and it must compare them itself.
            StrokeKeyboardSwipeOverlay(
                labelColor = this@StrokeKeyboardSwipeOverlayLambda.labelColor,
                textColor = this@StrokeKeyboardSwipeOverlayLambda.textColor,
                handleSize = this@StrokeKeyboardSwipeOverlayLambda.handleSize,
                trailColor = this@StrokeKeyboardSwipeOverlayLambda.trailColor,
                swipeThreshold = this@StrokeKeyboardSwipeOverlayLambda.swipeThreshold,
                accentColor = this@StrokeKeyboardSwipeOverlayLambda.accentColor,
                borderColor = this@StrokeKeyboardSwipeOverlayLambda.borderColor,
                showHint = this@StrokeKeyboardSwipeOverlayLambda.showHint,
                swipeDistance = this@StrokeKeyboardSwipeOverlayLambda.swipeDistance,
                horizontalPadding = this@StrokeKeyboardSwipeOverlayLambda.horizontalPadding,
                verticalPadding = this@StrokeKeyboardSwipeOverlayLambda.verticalPadding,
                onSwipe = this@StrokeKeyboardSwipeOverlayLambda.onSwipe,
                enabled = this@StrokeKeyboardSwipeOverlayLambda.enabled,
                callbacks = this@StrokeKeyboardSwipeOverlayLambda.callbacks,
                backgroundColor = this@StrokeKeyboardSwipeOverlayLambda.backgroundColor,
                onSwipeStart = this@StrokeKeyboardSwipeOverlayLambda.onSwipeStart,
                onSwipeEnd = this@StrokeKeyboardSwipeOverlayLambda.onSwipeEnd,
                profile = this@StrokeKeyboardSwipeOverlayLambda.profile,
                swipeState = this@StrokeKeyboardSwipeOverlayLambda.swipeState,
                label = this@StrokeKeyboardSwipeOverlayLambda.label,
                modifier = modifier,
                `$composer` = `$composer`,
                `$changed` = dirty and 0xe,
            )
        } else {
            // Skipping leaves the overlay's previous output in place.
            `$composer`.skipToGroupEnd()
        }
    }
}
