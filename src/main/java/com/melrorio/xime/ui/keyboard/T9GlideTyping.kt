package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.settings.DoublePinyinScheme
import kotlinx.coroutines.CoroutineScope

/** Where the nine-key pad's digit keys sit (digit to bounds), while glide typing records them. */
val LocalT9GlideKeys = staticCompositionLocalOf<MutableMap<String, Rect>?> { null }

/**
 * The path a glide draws while the finger moves: [points] in the keyboard's space; [gesture]
 * counts the glides begun, so work started for one can tell a newer one has begun.
 */
class GlideTrail {
    var points: List<Offset> by mutableStateOf(emptyList())
    var gesture: Int = 0
}

/**
 * Glide typing over the nine-key pad: a finger that lands on a digit key of [keys] and crosses
 * other digit keys types each digit it passes, in order, through [callbacks] to [controller]
 * (only when [supported]); the touch is then taken from the keys beneath. While the finger moves,
 * [trail] holds its path, drawn in [trailColor].
 */
fun Modifier.t9GlideTyping(
    keys: Map<String, Rect>,
    trail: GlideTrail,
    callbacks: KeyboardCallbacks,
    supported: Boolean,
    doublePinyin: DoublePinyinScheme?,
    scope: CoroutineScope,
    context: Context,
    controller: T9InputController,
    trailColor: Color,
): Modifier {
    var origin = Offset.Zero
    return onGloballyPositioned { origin = it.boundsInRoot().topLeft }
        .drawWithContent {
            drawContent()
            val points = trail.points
            for (i in 1 until points.size) {
                drawLine(trailColor, points[i - 1], points[i], 4.dp.toPx(), StrokeCap.Round)
            }
        }
        .pointerInput(keys, supported, controller) {
            if (!supported) return@pointerInput
            fun keyAt(position: Offset): String? =
                keys.entries.firstOrNull { (_, rect) -> rect.contains(position + origin) }?.key
            awaitEachGesture {
                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                val first = keyAt(down.position) ?: return@awaitEachGesture
                val digits = arrayListOf(first)
                val path = arrayListOf(down.position)
                while (true) {
                    val change = awaitPointerEvent(PointerEventPass.Initial).changes
                        .firstOrNull { it.id == down.id } ?: break
                    path += change.position
                    keyAt(change.position)?.let { if (it != digits.last()) digits += it }
                    // Past a second key the touch is a glide: the keys beneath no longer see it.
                    if (digits.size > 1) {
                        change.consume()
                        trail.points = path.toList()
                    }
                    if (!change.pressed) break
                }
                trail.points = emptyList()
                if (digits.size > 1) digits.forEach { callbacks.onT9Digit(controller, it) }
            }
        }
}
