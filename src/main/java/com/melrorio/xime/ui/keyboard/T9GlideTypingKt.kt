/*
 * Tracks one finger across T9 keys and turns a drag that crosses several digits into a point path
 * passed to addPointsState. Each round waits for a down on a key, then records local positions and
 * times and feeds origin-shifted positions into a DigitStroke. On every event it decides whether
 * to continue, restart from a new down, or abandon. The origin function and isActive ticket are
 * re-read on every event, and a change to either cancels the gesture. glideTrail mirrors the path
 * while gliding and is cleared whenever a round ends.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import com.melrorio.xime.glide.GlideSampleRecorder
import com.melrorio.xime.keyboard.LetterKeyRect

/**
 * T9 键盘专用手势追踪。从某个按键上按下后开始记录轨迹；
 * 未越过触摸阈值且按住时长达到 [holdThresholdMs] 时放弃本次手势，等待下一次按下。
 *
 * 经过多个按键且移动距离足够后视为滑动，抬起时把钳制到键盘范围内的点串提交给 [addPointsState]。
 * 原点或 ticket 变化时取消当前手势。
 */
internal suspend fun AwaitPointerEventScope.t9GlideGesture(
    originRef: MutableState<() -> Offset>,
    keys: Map<Char, Rect>,
    isActive: MutableState<() -> Long?>,
    holdThresholdMs: MutableState<Long>,
    addPointsState: MutableState<(FloatArray, FloatArray) -> Unit>,
    glideTrail: GlideTrail
) {
    val pass = PointerEventPass.Initial
    fun currentOrigin(): Offset = originRef.value()
    // The Initial pass with requireUnconsumed=false lets this see downs before child key handlers
    // run, even ones already consumed.
    var pendingDown: PointerInputChange? = awaitFirstDown(requireUnconsumed = false, pass = pass)
    while (true) {
        // A null pendingDown ends the function; the commit, cancel and multi-finger branches set
        // it.
        val down = pendingDown ?: break

        val origin = currentOrigin()
        // Key rects live in the origin's frame, so local positions are shifted by origin before
        // hit testing; with overlapping rects the first entry in map order wins.
        val startKey = keys.entries.firstOrNull { (_, rect) ->
            rect.contains(down.position + origin)
        }?.key

        val ticket = isActive.value()
        if (startKey == null || ticket == null) {
            pendingDown = awaitNextDown(null)
            continue
        }

        // A copy of the key map, so the stroke keeps the layout it started with.
        val localKeys = keys.toMap()
        val capturedPoints = arrayListOf(down.position)
        val capturedTimesMs = arrayListOf(down.uptimeMillis)
        val stroke = DigitStroke(localKeys, down.position + origin, startKey)

        var isGliding = false
        var movedBeyondSlop = false

        try {
            while (true) {
                val event = awaitPointerEvent(pass = pass)
                val tracked = event.changes.firstOrNull { it.id == down.id }
                val newDown = event.changes.firstOrNull {
                    it.id != down.id && it.changedToDownIgnoreConsumed()
                }

                if (newDown != null) {
                    if (isGliding) {
                        // A second finger during a glide: swallow events until every pointer is up.
                        event.changes.forEach { it.consume() }
                        do {
                            val next = awaitPointerEvent(pass = pass)
                            next.changes.forEach { it.consume() }
                        } while (next.changes.any { it.pressed })
                        pendingDown = null
                        break
                    } else {
                        // A second finger before gliding starts becomes the start of a new round.
                        pendingDown = newDown
                        break
                    }
                }

                // The pointer vanished or another handler consumed it, so this round is abandoned.
                if (tracked == null || tracked.isConsumed) {
                    pendingDown = awaitNextDown(event)
                    break
                }

                // A press that never left touch slop is dropped once it has lasted
                // holdThresholdMs, e.g. a threshold of 300 with an event 310 ms after the down.
                if (!movedBeyondSlop &&
                    tracked.uptimeMillis - down.uptimeMillis >= holdThresholdMs.value
                ) {
                    pendingDown = awaitNextDown(event)
                    break
                }

                movedBeyondSlop = movedBeyondSlop ||
                    (tracked.position - down.position).getDistance() > viewConfiguration.touchSlop

                // Historical samples equal to the last point are skipped, and times are appended
                // alongside, so both lists stay index-aligned without consecutive duplicates.
                tracked.historical.forEach { point ->
                    if (capturedPoints.last() != point.position) {
                        capturedPoints += point.position
                        capturedTimesMs += point.uptimeMillis
                        stroke.move(point.position + origin)
                    }
                }

                if (capturedPoints.last() != tracked.position) {
                    capturedPoints += tracked.position
                    capturedTimesMs += tracked.uptimeMillis
                    stroke.move(tracked.position + origin)
                }

                // Gliding needs more than one digit and a reach of at least 0.6 × keySize (keySize
                // 100 needs reach 60); once true it stays true.
                isGliding = isGliding ||
                    (stroke.digits.length > 1 && stroke.reach >= stroke.keySize * 0.6f)

                if (isGliding) {
                    // Consuming here, in the Initial pass, marks the drag consumed for handlers in
                    // later passes.
                    tracked.consume()
                }

                val latestOrigin = currentOrigin()
                // Any change of origin or ticket mid-gesture cancels it without committing points.
                if (latestOrigin != origin) {
                    pendingDown = null
                    break
                } else {
                    val currentTicket = isActive.value()
                    if (currentTicket == null || currentTicket != ticket) {
                        pendingDown = null
                        break
                    } else if (!tracked.pressed) {
                        if (isGliding) {
                            // Points are shifted into the key frame and clamped through the stroke
                            // before splitting into x and y arrays.
                            val finalPoints = capturedPoints.map { stroke.clamp(it + origin) }
                            val pathX = FloatArray(finalPoints.size) { finalPoints[it].x }
                            val pathY = FloatArray(finalPoints.size) { finalPoints[it].y }
                            if (GlideSampleRecorder.listener != null) {
                                val keysSnapshot = keys.mapValues { (_, r) ->
                                    LetterKeyRect(r.left, r.top, r.width, r.height)
                                }
                                val times = capturedTimesMs.toLongArray()
                                val listener = GlideSampleRecorder.listener
                                // The sample is reported only when non-empty and all three arrays
                                // have matching lengths.
                                if (listener != null && keysSnapshot.isNotEmpty() && pathX.isNotEmpty() &&
                                    pathX.size == pathY.size && pathY.size == times.size
                                ) {
                                    listener(GlideSampleRecorder.Stroke("t9", keysSnapshot, pathX, pathY, times))
                                }
                            }
                            addPointsState.value(pathX, pathY)
                            pendingDown = null
                        } else {
                            // A release that never became a glide waits for the next down.
                            pendingDown = awaitNextDown(event)
                        }
                        break
                    } else if (isGliding) {
                        // Update the overlay trail while the finger is still down.
                        glideTrail.points = capturedPoints.toList()
                    }
                }
            }
        } finally {
            // Runs on every exit, including cancellation, so no trail outlives its gesture.
            glideTrail.points = emptyList()
        }
    }
}
