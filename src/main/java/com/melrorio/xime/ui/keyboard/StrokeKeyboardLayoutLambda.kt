/*
 * Captures the colors, swipe thresholds and distances, padding, callbacks and swipe state that
 * StrokeKeyboardLayout takes, and replays them into it each time the instance is invoked as a
 * (Composer, Int) composable. Nothing is computed here: invoke only forwards, so the only way to
 * change what the layout receives is to build a new instance. Unlike the overlay wrapper, the
 * Modifier is fixed at construction rather than supplied on each call.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.InputProfile

/**
 * swipeState is a State holder, so the layout can observe commits as they change. onSwipe,
 * onSwipeStart and onSwipeEnd are only passed on and never called here.
 */
class StrokeKeyboardLayoutLambda(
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
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val callbacks: KeyboardCallbacks,
    private val backgroundColor: Color,
    private val onSwipeStart: (StrokeGesture) -> Unit,
    private val onSwipeEnd: (StrokeGesture) -> Unit,
    private val profile: InputProfile,
    private val swipeState: State<SwipeCommitState?>,
    private val label: String,
) : Function2<Composer?, Int, Unit> {
    /**
     * Ignores the incoming $changed and passes the possibly null composer through unchanged.
     */
    override fun invoke(
        `$composer`: Composer?,
        `$changed`: Int,
    ) {
        // updateChangedFlags(1) carries only the force bit, so the layout is asked to run its body
        // on every invocation of this wrapper instead of skipping when its arguments compare
        // equal. If that value is replaced with $changed, the layout could skip and keep showing
        // stale content whenever the caller's flags say nothing changed.
        StrokeKeyboardLayout(
            labelColor = this@StrokeKeyboardLayoutLambda.labelColor,
            textColor = this@StrokeKeyboardLayoutLambda.textColor,
            handleSize = this@StrokeKeyboardLayoutLambda.handleSize,
            trailColor = this@StrokeKeyboardLayoutLambda.trailColor,
            swipeThreshold = this@StrokeKeyboardLayoutLambda.swipeThreshold,
            accentColor = this@StrokeKeyboardLayoutLambda.accentColor,
            borderColor = this@StrokeKeyboardLayoutLambda.borderColor,
            showHint = this@StrokeKeyboardLayoutLambda.showHint,
            swipeDistance = this@StrokeKeyboardLayoutLambda.swipeDistance,
            horizontalPadding = this@StrokeKeyboardLayoutLambda.horizontalPadding,
            verticalPadding = this@StrokeKeyboardLayoutLambda.verticalPadding,
            onSwipe = this@StrokeKeyboardLayoutLambda.onSwipe,
            modifier = this@StrokeKeyboardLayoutLambda.modifier,
            enabled = this@StrokeKeyboardLayoutLambda.enabled,
            callbacks = this@StrokeKeyboardLayoutLambda.callbacks,
            backgroundColor = this@StrokeKeyboardLayoutLambda.backgroundColor,
            onSwipeStart = this@StrokeKeyboardLayoutLambda.onSwipeStart,
            onSwipeEnd = this@StrokeKeyboardLayoutLambda.onSwipeEnd,
            profile = this@StrokeKeyboardLayoutLambda.profile,
            swipeState = this@StrokeKeyboardLayoutLambda.swipeState,
            label = this@StrokeKeyboardLayoutLambda.label,
            `$composer` = `$composer`,
            `$changed` = updateChangedFlags(1),
        )
    }
}
