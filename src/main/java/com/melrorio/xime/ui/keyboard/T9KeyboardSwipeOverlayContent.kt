/*
 * Composes the T9 keyboard surface as one measured box that stacks several layers in drawing
 * order: a gap-light layer, a swipe bubble, the key grid, drag and slide guide lines, and an
 * optional glide trail. The box's layout callback writes its bounds into shared holders that the
 * keys and the bubble read. When glide keys are provided, a pointer-input coroutine detects glides
 * and commits them asynchronously through the T9 controller. Several callbacks clear the shared
 * keyState back to null.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.viewmodel.KeyboardUiState
import kotlinx.coroutines.launch

@Composable
fun T9KeyboardSwipeOverlay(
    modifier: Modifier,
    bubbleFillColor: Color,
    keyCornerRadius: Float,
    bubbleTextColor: Color,
    enabled: Boolean,
    wideLayout: Boolean,
    onKeyboardSlide: (Float) -> Unit,
    callbacks: KeyboardCallbacks,
    uiState: KeyboardUiState,
    controller: T9InputController,
    keyColor: Color,
    keyBorderColor: Color,
    keyTextColor: Color,
    glideColor: Color,
    showKeyHints: Boolean,
    keyTextSize: Float,
    keyHintTextSize: Float,
    onCandidateSelect: (Int) -> Unit,
    onHideKeyboard: () -> Unit,
    pressedKeyColor: Color,
    candidateState: State<CandidateState>,
    padH: Dp?,
    padV: Dp?,
    onCommitText: (String, Int) -> Unit,
) {
    val context = LocalContext.current
    // The scope is tied to this composition, so a glide commit that is still running is cancelled
    // when the overlay leaves composition.
    val scope = rememberCoroutineScope()
    val glideKeys = LocalT9GlideKeys.current
    val scheme = uiState.inputProfile.layout.input.doublePinyinScheme
    // These holders are remembered without keys, so each instance lives as long as this composable
    // does. The measurement callback, the key grid and the overlays all read and write the same
    // objects.
    val trail = remember { GlideTrail() }
    val bounds = remember { LiveBounds() }
    val space = remember { KeyDragSpace() }
    val keyState = remember { mutableStateOf<String?>(null) }
    val keyboardBoundsState = remember { mutableStateOf(Rect.Zero) }
    val lightField = remember { KeyGapLightField() }
    val bubbleController = remember { SwipeBubbleController() }
    val slideTargets = remember { ShiftSlideTargets() }
    // The trail needs both conditions. For example, with enabled true and glideColor set to
    // Color.Unspecified, no trail is drawn.
    val showGlideTrail = enabled && glideColor != Color.Unspecified

    val onGlideStart: () -> Unit = remember { { keyState.value = null } }
    val admissionTicket = callbacks.inputAdmissionTicket
    // The lambda is rebuilt whenever one of its captured inputs changes. Its Offset argument is
    // ignored. The commit runs in a coroutine, so the gesture handler returns without waiting for
    // the controller.
    val commitGlide: (String, Offset) -> Unit =
        remember(glideKeys, callbacks, enabled, scheme, scope, context, controller) {
            { keys, _ ->
                scope.launch {
                    controller.commitGlide(context, keys, glideKeys, enabled, scheme, callbacks)
                }
            }
        }

    // Glide typing only listens for pointer input while the T9 glide keys are provided.
    val latestOnGlideStart = rememberUpdatedState(onGlideStart)
    // pointerInput is keyed only on glideKeys and trail. Wrapping these values in
    // rememberUpdatedState lets the running detector read the newest ticket, hold time and commit
    // lambda without restarting, so an active gesture is not cancelled when they change.
    val latestAdmissionTicket = rememberUpdatedState(admissionTicket)
    val latestCommitGlide = rememberUpdatedState(commitGlide)
    val latestHoldMs = rememberUpdatedState(LocalKeyboardInputPreferences.current.glideHoldMs)
    val glideModifier = if (glideKeys == null) {
        modifier
    } else {
        modifier.pointerInput(glideKeys, trail) {
            detectT9Glide(
                glideKeys,
                trail,
                latestOnGlideStart,
                latestAdmissionTicket,
                latestHoldMs,
                latestCommitGlide,
            )
        }
    }

    Box(
        modifier = glideModifier
            .onGloballyPositioned(
                remember(bounds, space) {
                    { coordinates: LayoutCoordinates ->
                        val rect = space.bounds(coordinates)
                        // The same rect goes to two places. LiveBounds is read by the keys. The
                        // snapshot state makes this composable recompose, so the bubble receives
                        // the new keyboard width.
                        bounds.set(rect)
                        keyboardBoundsState.value = rect
                    }
                },
            )
            .padding(bottom = 0.dp),
    ) {
        // This layer is drawn first, so it sits behind the keys and every later overlay.
        lightField.KeyGapLightLayer(modifier = Modifier.matchParentSize())
        val keyboardBounds = keyboardBoundsState.value
        // Until the first layout pass the bounds are still Rect.Zero, so the width passed here is
        // 0 at that point.
        KeyboardSwipeBubbleOverlay(
            controller = bubbleController,
            fillColor = bubbleFillColor,
            strokeColor = keyBorderColor,
            textColor = bubbleTextColor,
            keyboardWidth = keyboardBounds.right - keyboardBounds.left,
        )
        // Both branches provide the same locals and arguments. The only difference is the wide
        // flag passed to T9KeyboardKeys.
        if (wideLayout) {
            // If padH or padV is null, that axis falls back to 2.dp. For example, padH = 6.dp with
            // padV = null gives 6.dp horizontal and 2.dp vertical padding.
            CompositionLocalProvider(
                LocalShiftSlideTargets provides slideTargets,
                LocalKeyVisualPadding provides PaddingValues(horizontal = padH ?: 2.dp, vertical = padV ?: 2.dp),
            ) {
                T9KeyboardKeys(
                    wide = true,
                    onKeyboardSlide = onKeyboardSlide,
                    callbacks = callbacks,
                    uiState = uiState,
                    controller = controller,
                    keyColor = keyColor,
                    keyBorderColor = keyBorderColor,
                    keyTextColor = keyTextColor,
                    glideColor = glideColor,
                    showKeyHints = showKeyHints,
                    keyTextSize = keyTextSize,
                    keyHintTextSize = keyHintTextSize,
                    onCandidateSelect = onCandidateSelect,
                    bounds = bounds,
                    bubbleController = bubbleController,
                    onHideKeyboard = onHideKeyboard,
                    candidateState = candidateState,
                    onCommitText = onCommitText,
                    slideTargets = slideTargets,
                    keyboardBoundsState = keyboardBoundsState,
                    keyState = keyState,
                )
            }
        } else {
            CompositionLocalProvider(
                LocalShiftSlideTargets provides slideTargets,
                LocalKeyVisualPadding provides PaddingValues(horizontal = padH ?: 2.dp, vertical = padV ?: 2.dp),
            ) {
                T9KeyboardKeys(
                    wide = false,
                    onKeyboardSlide = onKeyboardSlide,
                    callbacks = callbacks,
                    uiState = uiState,
                    controller = controller,
                    keyColor = keyColor,
                    keyBorderColor = keyBorderColor,
                    keyTextColor = keyTextColor,
                    glideColor = glideColor,
                    showKeyHints = showKeyHints,
                    keyTextSize = keyTextSize,
                    keyHintTextSize = keyHintTextSize,
                    onCandidateSelect = onCandidateSelect,
                    bounds = bounds,
                    bubbleController = bubbleController,
                    onHideKeyboard = onHideKeyboard,
                    candidateState = candidateState,
                    onCommitText = onCommitText,
                    slideTargets = slideTargets,
                    keyboardBoundsState = keyboardBoundsState,
                    keyState = keyState,
                )
            }
        }

        // The guide lines are declared after the keys, so they draw over them and cover the whole
        // box. The accent colour is looked up again on every recomposition from the theme id and
        // the dark flag.
        CandidateDragLine(
            hub = CandidateDropTargets.shared,
            onShowCodeRows = remember { { keyState.value = null } },
            accentColor = KeyboardThemes.getAccentColor(uiState.themeId, uiState.isDarkTheme),
            modifier = Modifier.matchParentSize(),
        )

        // Keys register their bounds in slideTargets through the composition local provided above.
        // This line reads that same instance.
        ShiftSlideLine(
            slideTargets = slideTargets,
            onShowCodeRows = remember { { keyState.value = null } },
            accentColor = KeyboardThemes.getAccentColor(uiState.themeId, uiState.isDarkTheme),
            modifier = Modifier.matchParentSize(),
        )

        // Declared last, the trail draws on top of every other layer.
        if (showGlideTrail) {
            GlideTrailOverlay(
                trail = trail,
                color = glideColor,
                modifier = Modifier.matchParentSize(),
            )
        }
    }
}
