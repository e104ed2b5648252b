/*
 * Tracks one pointer per gesture on the training canvas and turns its movement into a stroke of
 * timed points, or removes every stroke it passes near when it is erasing. Points collect in a
 * local buffer that is mirrored into currentStroke for live drawing. On release, the previous
 * stroke list is pushed onto history and the finished stroke is appended to strokes.
 * sampleStartUptime anchors every point's time: the first stroke of a sample sets it, and it goes
 * back to -1 when erasing empties the board. A pen going down replaces a non-pen pointer
 * mid-gesture.
 */
package com.melrorio.xime.ui.settings

import android.view.View
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.changedToDown
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.handwriting.training.TrainingPoint
import com.melrorio.xime.handwriting.training.TrainingStroke
import com.melrorio.xime.service.FeedbackManager
import com.melrorio.xime.service.KeyFeedbackType
import com.melrorio.xime.ui.keyboard.StylusPresence
import com.melrorio.xime.ui.keyboard.isErasing
import com.melrorio.xime.ui.keyboard.isPen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class HandwritingTrainingPointerHandler(
    private val stylusPresence: StylusPresence,
    private val penSeen: MutableState<Boolean>,
    private val hintScope: CoroutineScope,
    private val hintJob: MutableState<Job?>,
    private val snackbarHostState: SnackbarHostState,
    private val strokes: SnapshotStateList<TrainingStroke>,
    private val eraserRadiusPx: Float,
    private val history: SnapshotStateList<List<TrainingStroke>>,
    private val feedback: FeedbackManager,
    private val view: View,
    private val sampleStartUptime: MutableState<Long>,
    private val currentStroke: MutableState<List<TrainingPoint>>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown()
            // pointerId is null while nothing is tracked, either before start accepts a pointer or
            // after stopWriting. The loop uses this to adopt the next pointer that goes down.
            var pointerId: PointerId? = null
            var erasing = false
            // This flag lives for one gesture, so a long erase pushes at most one history
            // snapshot.
            var historySaved = false
            // Holds the eraser's last position from the previous event, so the segment that
            // bridges two events is also tested.
            var lastErase: Offset? = null
            // This is the tool label stored with the finished stroke.
            var tool = "touch"
            val points = ArrayList<TrainingPoint>()

            // Positions outside the canvas are dropped rather than clamped; an x equal to the
            // width already counts as outside.
            fun inside(position: Offset): Boolean =
                position.x >= 0f && position.y >= 0f && position.x < size.width && position.y < size.height

            fun addPoints(change: PointerInputChange) {
                val startUptime = sampleStartUptime.value
                val position = change.position
                // Historical samples batched into this event are kept, so fast strokes keep their
                // intermediate points. Each time is relative to the sample start; for example,
                // uptime 5120 with a start of 5000 gives t = 120.
                val historical = change.historical.filter { inside(it.position) }
                for (item in historical) {
                    points.add(TrainingPoint(item.position.x, item.position.y, item.uptimeMillis - startUptime))
                }
                if (inside(position)) {
                    points.add(TrainingPoint(position.x, position.y, change.uptimeMillis - startUptime))
                }
                // A copy is published, so observers get a new list instead of the buffer that
                // keeps changing.
                currentStroke.value = points.toList()
            }

            // Removes every stroke that the eraser path passes within eraserRadiusPx of.
            fun eraseAlong(path: List<Offset>) {
                if (path.isEmpty()) return
                // The previous end point is prepended so the gap from the last event is covered.
                // lastErase then moves to this path's end for the next call.
                val pathPoints = listOfNotNull(lastErase) + path
                lastErase = path.last()
                val snapshot = strokes.toList()
                var kept: List<TrainingStroke> = snapshot
                val coords = pathPoints.map { Pair(it.x, it.y) }
                if (snapshot.isNotEmpty() && coords.isNotEmpty()) {
                    // A single point becomes a zero-length segment, so an eraser tap still tests a
                    // circle around that point.
                    val segments = if (coords.size == 1) listOf(Pair(coords[0], coords[0])) else coords.zipWithNext()
                    kept = snapshot.filterNot { stroke ->
                        val strokePoints = stroke.points
                        segments.any { (first, second) ->
                            val (x1, y1) = first
                            val (x2, y2) = second
                            // KanaMarks results are compared with the squared radius. With
                            // eraserRadiusPx 20, a stroke is hit when the value is at most 400.
                            val radius2 = eraserRadiusPx * eraserRadiusPx
                            when (strokePoints.size) {
                                // A stroke with no points can never be erased.
                                0 -> false
                                1 -> KanaMarks.pointSegment2(strokePoints[0].x, strokePoints[0].y, x1, y1, x2, y2) <= radius2
                                else -> (0 until strokePoints.size - 1).any { i ->
                                    KanaMarks.segmentSegment2(
                                        strokePoints[i].x, strokePoints[i].y,
                                        strokePoints[i + 1].x, strokePoints[i + 1].y,
                                        x1, y1, x2, y2
                                    ) <= radius2
                                }
                            }
                        }
                    }
                }
                // Comparing sizes is enough because filterNot only removes strokes. An equal size
                // means nothing was hit, so no history entry, sound or haptic is produced.
                if (kept.size != strokes.size) {
                    // Only one undo entry per erase gesture.
                    if (!historySaved) {
                        history.add(strokes.toList())
                        historySaved = true
                    }
                    strokes.clear()
                    strokes.addAll(kept)
                    if (strokes.isEmpty()) {
                        // With the board empty the time anchor is cleared, so the next stroke
                        // starts a fresh sample timeline.
                        sampleStartUptime.value = -1L
                    }
                    val type = KeyFeedbackType.HANDWRITING_ERASE
                    feedback.playKeySound(type.sound, false)
                    feedback.hapticFeedback(view, type)
                }
            }

            fun start(change: PointerInputChange, event: PointerEvent) {
                val type = change.type
                val position = change.position
                val uptime = change.uptimeMillis
                // Ignore finger touches shortly after the stylus was seen (palm rejection).
                if (type == PointerType.Touch && uptime - stylusPresence.lastSeenAt < 1000L) {
                    return
                }
                // Finger touches are also refused while penSeen is true, with a hint shown.
                // Returning leaves pointerId null, so nothing is tracked until another pointer
                // goes down.
                if (type == PointerType.Touch && penSeen.value) {
                    hint(
                        hintScope, hintJob, snackbarHostState,
                        "\u521a\u624d\u7528\u7b14\u5199\u8fc7\uff0c\u624b\u6307\u4e0d\u5728\u753b\u677f\u4e0a\u5199\u5b57(\u9632\u624b\u638c\u8bef\u89e6)\u3002\u7ee7\u7eed\u7528\u7b14\u5199\uff0c\u6216\u628a\u7b14\u63d2\u56de\u53bb\u540e\u7528\u624b\u6307\u5199"
                    )
                    return
                }
                pointerId = change.id
                // A missing motion event counts as no buttons pressed.
                erasing = isErasing(type, event.motionEvent?.buttonState ?: 0)
                lastErase = null
                points.clear()
                if (erasing) {
                    // An erasing start removes strokes under the down position at once and records
                    // no points.
                    eraseAlong(listOf(position))
                    return
                }
                // Only the first stroke of a sample sets the anchor, so later strokes continue on
                // the same timeline.
                if (sampleStartUptime.value < 0L) {
                    sampleStartUptime.value = uptime
                }
                tool = when (type) {
                    PointerType.Stylus -> "stylus"
                    PointerType.Mouse -> "mouse"
                    else -> "touch"
                }
                points.add(TrainingPoint(position.x, position.y, uptime - sampleStartUptime.value))
                currentStroke.value = points.toList()
            }

            // With discard true the in-progress points are dropped, which the pen takeover and the
            // finally block use. A stroke is saved only when a pointer was tracked, it was not
            // erasing and it has points.
            fun stopWriting(discard: Boolean) {
                if (pointerId != null && !erasing && !discard && points.isNotEmpty()) {
                    history.add(strokes.toList())
                    strokes.add(TrainingStroke(points.toList(), tool))
                }
                points.clear()
                currentStroke.value = emptyList()
                pointerId = null
            }

            // currentEvent is the event that delivered the first down, and it supplies the button
            // state for isErasing.
            start(down, currentEvent)
            down.consume()
            try {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Main)
                    val changes = event.changes
                    // Only a pen that newly goes down on an id other than the tracked one can take
                    // over.
                    val penDown = changes.firstOrNull { it.changedToDown() && isPen(it.type) && it.id != pointerId }
                    val tracked = changes.firstOrNull { it.id == pointerId }
                    // A pen coming down takes over from a non-pen pointer.
                    if (penDown != null && (tracked == null || !isPen(tracked.type))) {
                        stopWriting(discard = true)
                        start(penDown, event)
                    } else if (pointerId == null) {
                        val newDown = changes.firstOrNull { it.changedToDown() }
                        if (newDown != null) {
                            start(newDown, event)
                        }
                    }
                    val change = changes.firstOrNull { it.id == pointerId }
                    if (change != null) {
                        val pressed = change.pressed
                        // Switching to erasing mid-stroke, for example when a stylus button starts
                        // being held, discards the points drawn so far. The erase path then starts
                        // from the previous position.
                        if (!erasing && pressed && isErasing(change.type, event.motionEvent?.buttonState ?: 0)) {
                            erasing = true
                            points.clear()
                            currentStroke.value = emptyList()
                            lastErase = change.previousPosition
                        }
                        if (!erasing) {
                            // A pointer that came down in this event already has its first
                            // point from start.
                            if (!change.changedToDown()) {
                                addPoints(change)
                            }
                        } else {
                            // The eraser path includes historical positions but keeps only those
                            // inside the canvas.
                            val path = (change.historical.map { it.position } + change.position).filter { inside(it) }
                            eraseAlong(path)
                        }
                        // Release saves the stroke and nulls pointerId, so a later down in this
                        // gesture can be adopted.
                        if (!pressed) {
                            stopWriting(discard = false)
                        }
                    }
                    changes.forEach { it.consume() }
                    // The gesture ends only when no pointer is pressed.
                    if (changes.none { it.pressed }) {
                        break
                    }
                }
            } finally {
                // This also runs on cancellation. It never saves a stroke; it only clears the
                // buffer, currentStroke and pointerId.
                stopWriting(discard = true)
            }
        }
    }
}
