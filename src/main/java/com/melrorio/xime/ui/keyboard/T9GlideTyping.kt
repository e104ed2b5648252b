package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.gestures.awaitEachGesture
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
 * other digit keys types each digit it passes (as [DigitStroke] reads the path [t9GlideGesture]
 * hands on), in order, through [callbacks] to [controller] (only when [supported]); the touch is
 * then taken from the keys beneath. While the finger moves, [trail] holds its path, drawn in
 * [trailColor]. A touch held [holdMs] before it moves is no glide.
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
    holdMs: Long,
): Modifier {
    var origin = Offset.Zero
    val originRef = mutableStateOf({ origin })
    // Input is taken while the service admits it (any ticket when nothing issues them).
    val ticket = mutableStateOf({ callbacks.inputAdmissionTicket.let { if (it == null) 0L else it() as Long? } })
    val holdThreshold = mutableStateOf(holdMs)
    val typeDigits = mutableStateOf<(FloatArray, FloatArray) -> Unit>({ xs, ys ->
        val digitKeys = keys.entries.associate { (digit, rect) -> digit[0] to rect }
        val start = Offset(xs[0], ys[0])
        val first = digitKeys.entries.firstOrNull { it.value.contains(start) }?.key
        if (first != null) {
            val stroke = DigitStroke(digitKeys, start, first)
            for (i in 1 until xs.size) stroke.move(Offset(xs[i], ys[i]))
            stroke.digits.forEach { callbacks.onT9Digit(controller, it.toString()) }
        }
    })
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
            awaitEachGesture {
                t9GlideGesture(originRef, keys.entries.associate { (digit, rect) -> digit[0] to rect }, ticket, holdThreshold, typeDigits, trail)
            }
        }
}
