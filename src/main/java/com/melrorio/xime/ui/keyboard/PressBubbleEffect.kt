/*
 * Drives a press bubble layer from a swipe bubble controller as the body of a disposable effect.
 * On entry it registers a preview callback on the controller and runs it once with the current
 * state. On dispose it cancels any fade and removes the callback. The callback measures a bubble
 * for plain presses and shows it at once, unless the press was released, in which case it fades
 * the shown preview out before clearing it.
 */
package com.melrorio.xime.ui.keyboard

import android.graphics.Typeface
import androidx.compose.animation.core.animate
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import com.melrorio.xime.ui.theme.CyMotion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PressBubbleEffect(
    private val controller: SwipeBubbleController,
    private val bubbleColor: Color,
    private val textColor: Color,
    private val borderColor: Color,
    private val fontSizePx: Float,
    private val density: Density,
    private val cornerRadiusPx: Float,
    private val typeface: Typeface?,
    private val layer: PressBubbleDrawable,
    private val scope: CoroutineScope,
    private val rotation: Float,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(
        disposableEffectScope: DisposableEffectScope
    ): DisposableEffectResult {
        // The callback and the dispose block share these closure variables; generation counts
        // callback runs so that a fade can tell whether it has been superseded.
        var job: Job? = null
        var generation = 0

        fun prepare(
            state: SwipeState,
            bounds: Rect,
        ) {
            // States that fail isPlainPress become null, so they hide the bubble or start a fade;
            // the key's own width is passed as the bubble width.
            val bubble =
                state
                    .takeIf(::isPlainPress)
                    ?.let {
                        measureSwipeBubble(
                            it,
                            bounds,
                            bubbleColor,
                            textColor,
                            borderColor,
                            bounds.width,
                            fontSizePx,
                            density,
                            cornerRadiusPx,
                            typeface = typeface,
                        )
                    }

            // Any earlier fade is cancelled before generation is bumped. Example: a fade starts at
            // generation 3, a new press moves generation to 4, and when that fade's finally runs
            // it compares 3 with 4 and leaves the new bubble alone.
            job?.cancel()
            job = null
            val current = ++generation
            // The fade is used only when nothing new is to be shown, the controller reports a
            // release, and the layer still has a preview.
            if (bubble == null && controller.clearedAfterRelease && layer.preview != null) {
                job =
                    scope.launch {
                        // Cancelling this job ends the animation early, but the finally block
                        // still runs.
                        try {
                            animate(
                                initialValue = 1f,
                                targetValue = 0f,
                                animationSpec = CyMotion.exit(),
                            ) { value, _ ->
                                layer.updateAlpha(value)
                            }
                        } finally {
                            // Only clear when no newer preview arrived during the fade.
                            if (current == generation) {
                                layer.show(null, rotation)
                            }
                        }
                    }
            } else {
                // Shows the new bubble, or clears the layer at once when no bubble applies and no
                // fade is due.
                layer.show(bubble, rotation)
            }
        }

        controller.onPreviewChanged = ::prepare
        // Syncs the layer with the controller's state before any change callback arrives.
        prepare(state = controller.state, bounds = controller.keyBounds)
        return disposableEffectScope.onDispose {
            job?.cancel()
            controller.onPreviewChanged = null
        }
    }
}
