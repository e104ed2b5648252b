/*
 * Works out the key-area height and width ranges a screen allows and draws the resize mode over
 * the keyboard. A drag on the frame streams its deltas to onMove. When the drag ends, the frame's
 * last-drawn size and place are reported through the bounds and moved callbacks. The buttons and
 * trial keys only forward to their callbacks, except the split toggle, which writes the setting
 * itself. The opacity slider's settled value is saved to preferences on every change after the
 * first reading.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SliderDefaults
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.SettingsPreferences
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.drop

/**
 * Floor for the maximum height, and the default minimum when no restore height is given.
 */
private const val MIN_KEYBOARD_HEIGHT_DP = 140
/**
 * Floor for the narrowest allowed width, itself capped by the screen width.
 */
private const val MIN_KEYBOARD_WIDTH_DP = 240

/**
 * The key-area heights (dp) a screen [screenHeightDp] high allows: from [restoreMinHeightDp] (or
 * 140 dp) up to half the screen upright, 60% on its side or floating.
 */
fun keyboardHeightBounds(
    screenHeightDp: Int,
    restoreMinHeightDp: Int = 0,
    isLandscape: Boolean = false,
    isFloating: Boolean = false,
): IntRange {
    // Upright and docked allows half the screen; landscape or floating allows 60%.
    val ratio = if (isLandscape || isFloating) 0.6f else 0.5f
    // The maximum never drops below 140 dp. An 800 dp upright screen gives 400; a 200 dp landscape
    // screen gives 120, raised to 140.
    val max = maxOf((screenHeightDp * ratio).roundToInt(), MIN_KEYBOARD_HEIGHT_DP)
    // A restore height of zero or less means none, so 140 dp is used.
    val min = if (restoreMinHeightDp > 0) restoreMinHeightDp else MIN_KEYBOARD_HEIGHT_DP
    // The minimum is clipped to the maximum so the range is never empty. A restore height of 500
    // on an 800 dp upright screen gives 400..400.
    return minOf(min, max)..max
}

/** The keyboard widths (dp) a screen [screenWidthDp] wide allows: half the screen (240 dp at least) to all of it. */
fun keyboardWidthBounds(screenWidthDp: Int): IntRange =
    minOf(screenWidthDp, maxOf(MIN_KEYBOARD_WIDTH_DP, screenWidthDp / 2))..screenWidthDp

/**
 * The resize mode laid over the keyboard: a frame of the keyboard at its new size that a drag
 * moves ([onMove]), its size in words, reset / floating / split (where [splitEnabled]) / done, and
 * a row of trial keys (symbols, space, delete, enter) to type with at that size, and the keyboard's
 * opacity slider, whose value is kept as keyboard_opacity.
 */
@Composable
fun KeyboardResizeOverlay(
    keyboardHeightDp: Int,
    savedHeightDp: Int,
    offsetY: Int,
    isFloating: Boolean,
    previewWidthDp: Int,
    minWidthDp: Int,
    maxWidthDp: Int,
    opacity: Float,
    onSpaceKey: (Int) -> Unit,
    onSymbolKey: (Int) -> Unit,
    onDragStart: (Int) -> Unit,
    onDragCancel: (Int) -> Unit,
    onEnterKey: (Int) -> Unit,
    onDragEnd: (Float) -> Unit,
    onFrameBounds: (Int, Int, Int, Int) -> Unit,
    onReset: () -> Unit,
    modifier: Modifier,
    onFloatingChange: (Boolean) -> Unit,
    showSplitShortcut: Boolean,
    onDeleteKey: (Float) -> Unit,
    splitEnabled: Boolean,
    onMove: (Float, Float) -> Unit,
    onDone: () -> Unit,
    size: ProtectedKeyboardSize,
    onCenterCursor: () -> Unit,
    onFrameMoved: (Int, Int, Int) -> Unit,
    onKeyLongPress: (Int) -> Unit,
    rotationDegrees: Int,
    onOpened: ((Int) -> Unit)?,
) {
    // Keyed on Unit, so the opening height is reported once per entry into composition; later
    // height changes are not reported.
    LaunchedEffect(Unit) { onOpened?.invoke(keyboardHeightDp) }
    // The preview width wins when positive. It is clamped only when the range is valid: with
    // 240..400, a preview of 500 becomes 400. With min above max, the width passes unclamped.
    val widthDp = (if (previewWidthDp > 0) previewWidthDp else size.width)
        .let { if (minWidthDp <= maxWidthDp) it.coerceIn(minWidthDp, maxWidthDp) else it }
    // A stored height of zero or less falls back to the saved height.
    val heightDp = if (size.height > 0) size.height else savedHeightDp
    val accent = Color(0xFF4C8DF6)
    // The drag below outlives compositions: its end reports the frame's size, place and rotation as last drawn.
    val frame by rememberUpdatedState(widthDp to heightDp)
    val place by rememberUpdatedState(Triple(size.offsetX, offsetY, rotationDegrees))
    val context = LocalContext.current
    // Both opacity states are seeded once from opacity and are not reseeded when the parameter
    // changes.
    val opacityState = remember { mutableFloatStateOf(opacity) }
    val keptOpacity = remember { mutableStateOf(opacity) }
    // The key is the same state object each pass, so one collector lives for the whole overlay.
    LaunchedEffect(keptOpacity) {
        // snapshotFlow emits the current value first; dropping it keeps the act of opening from
        // writing a preference, while each later change is written with apply().
        snapshotFlow { keptOpacity.value }.drop(1).collect {
            SettingsPreferences.getPrefsPublic(context).edit().putFloat("keyboard_opacity", it).apply()
        }
    }
    // The dim behind the frame scales with the opacity as passed in, not the slider's live value:
    // opacity 1 gives alpha 0.35, 0.5 gives 0.175.
    Box(modifier.background(Color.Black.copy(alpha = 0.35f * opacity)), contentAlignment = Alignment.BottomCenter) {
        // The vertical offset is held at zero or above the docked place, and the frame is 48 dp
        // taller than the key height. pointerInput(Unit) never restarts its block, which is why it
        // reads frame and place through updated state.
        Column(
            Modifier
                .offset { IntOffset(size.offsetX, offsetY.coerceAtMost(0)) }
                .width(widthDp.dp)
                .height((heightDp + 48).dp)
                .border(2.dp, accent, RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.9f), RoundedCornerShape(8.dp))
                .pointerInput(Unit) {
                    // A cancelled drag reports only onDragCancel, with no bounds or frame update.
                    // Each move is consumed before its delta is forwarded, and a start centres the
                    // cursor before onDragStart.
                    detectDragGestures(
                        onDragStart = { onCenterCursor(); onDragStart(0) },
                        onDragEnd = {
                            onDragEnd(0f)
                            val (w, h) = frame
                            val (x, y, rotation) = place
                            onFrameBounds(x, y, x + w, y + h)
                            onFrameMoved(w, h, rotation)
                        },
                        onDragCancel = { onDragCancel(0) },
                    ) { change, amount ->
                        change.consume()
                        onMove(amount.x, amount.y)
                    }
                }
                .padding(8.dp)
                .testTag("keyboard-resize-frame"),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // Shows the width and height values chosen above, in dp.
            Text("\u5bbd $widthDp \u00d7 \u9ad8 $heightDp dp", color = Color.Black)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                TextButton(onClick = onReset) { Text("\u91cd\u7f6e") }
                // The floating button asks for the opposite of the current isFloating, and its
                // label follows that state.
                TextButton(onClick = { onFloatingChange(!isFloating) }) {
                    Text(if (isFloating) "\u56fa\u5b9a" else "\u60ac\u6d6e")
                }
                // The split shortcut: the letter rows part in two halves, or join again.
                if (showSplitShortcut && splitEnabled) {
                    // The split state comes from the composition's input preferences, so the label
                    // changes once the written setting flows back into them.
                    val split = LocalKeyboardInputPreferences.current.splitKeyboardEnabled
                    val context = LocalContext.current
                    // Writes the opposite of the split state read for this pass.
                    TextButton(onClick = { SettingsPreferences.setSplitKeyboardEnabled(context, !split) }) {
                        Text(if (split) "\u5408\u5e76" else "\u5206\u5217")
                    }
                }
                TextButton(onClick = onDone) { Text("\u5b8c\u6210") }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // The trial keys pass zero arguments to their callbacks.
                TextButton(onClick = { onSymbolKey(0) }) { Text("?123") }
                TextButton(onClick = { onSpaceKey(0) }) { Text("\u7a7a\u683c") }
                TextButton(onClick = { onDeleteKey(0f) }) { Text("\u232b") }
                TextButton(onClick = { onEnterKey(0) }) { Text("\u21b5") }
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                val colors = SliderDefaults.colors()
                // Keyed only on the slider colours, so one slider object, holding both opacity
                // states, survives recompositions.
                val slider = remember(colors) {
                    KeyboardOpacitySlider(
                        24.dp, keptOpacity, colors, MutableInteractionSource(), opacityState,
                        20.dp, accent, 6.dp, accent, Color.LightGray, 3.dp,
                    )
                }
                with(slider) { Content() }
            }
        }
    }
}
