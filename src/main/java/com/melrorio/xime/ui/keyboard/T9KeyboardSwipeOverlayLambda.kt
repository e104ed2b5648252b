/*
 * Adapts T9KeyboardSwipeOverlay into a content lambda that receives a Modifier. It tracks whether
 * the modifier changed and decides landscape mode from the current Configuration. It remembers a
 * T9OverlayControllerAction built from callbacks, controller and onSelect, then forwards all
 * captured values, the modifier and that action as the tap handler to T9KeyboardSwipeOverlay.
 */
package com.melrorio.xime.ui.keyboard

import android.content.res.Configuration
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.viewmodel.KeyboardUiState

class T9KeyboardSwipeOverlayLambda(
    val controller: T9InputController,
    val isLandscapeDisabled: Boolean,
    val swipeThreshold: Long,
    val swipeScale: Float,
    val swipeDelay: Long,
    val onSelect: (Int) -> Unit,
    val callbacks: KeyboardCallbacks,
    val uiState: KeyboardUiState,
    val colorA: Long,
    val colorB: Long,
    val colorC: Long,
    val colorD: Long,
    val showOverlay: Boolean,
    val overlayScale: Float,
    val overlayAlpha: Float,
    val onDismiss: (Int) -> Unit,
    val offsetX: Long,
    val state: State<*>,
    val overlayWidth: Dp?,
    val overlayHeight: Dp?,
    val content: (Composer, Int) -> Unit,
) : Function3<Modifier, Composer, Int, Unit> {
    @OptIn(InternalComposeApi::class)
    override fun invoke(modifier: Modifier, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller left the modifier's change bits (values 2 and 4) unset, the composer
        // compares it with the previous one and sets 4 if it differs, or 2 if it does not.
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changed(modifier)) 4 else 2
        }
        if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            val configuration = composer.consume(LocalConfiguration)
            // Landscape is true only when isLandscapeDisabled is false and the orientation is
            // landscape; a portrait or undefined orientation gives false.
            val isLandscape = !isLandscapeDisabled && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // The non-short-circuit or makes all three change checks run every time, keeping the
            // slot reads in a fixed order; callbacks and controller are compared by instance,
            // while onSelect uses changed.
            val keysChanged = composer.changedInstance(callbacks) or
                composer.changedInstance(controller) or
                composer.changed(onSelect)
            var onTap = composer.rememberedValue()
            // The action is rebuilt when any of the three inputs changed or no value is stored
            // yet; otherwise the stored instance is reused, so the overlay keeps receiving the
            // same tap handler.
            if (keysChanged || onTap == Composer.Empty) {
                onTap = T9OverlayControllerAction(callbacks, controller, onSelect)
                composer.updateRememberedValue(onTap)
            }
            @Suppress("UNCHECKED_CAST")
            T9KeyboardSwipeOverlay(
                modifier,
                swipeThreshold,
                swipeScale,
                swipeDelay,
                isLandscape,
                isLandscapeDisabled,
                onSelect,
                callbacks,
                uiState,
                controller,
                colorA,
                colorB,
                colorC,
                colorD,
                showOverlay,
                overlayScale,
                overlayAlpha,
                onDismiss,
                onTap as () -> Unit,
                offsetX,
                state,
                overlayWidth,
                overlayHeight,
                content,
                composer,
                // Forward only the modifier's change bits
                (dirty and 0xe) or 0x1000000
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
