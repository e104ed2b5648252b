/*
 * Turns pointer input on the handwriting canvas into ink strokes or eraser sweeps on a
 * HandwritingInputSession. handwritingPenGesture drives each gesture. begin chooses the pointer to
 * track and decides between writing and erasing. samplePoints expands each later event into
 * timestamped points. Those points are either appended through moveAll or swept against the stored
 * strokes by eraseStrokes and strokeHit. finish commits or drops the current stroke and schedules
 * the pause timer; it runs on lift, when a pen takes over, and again when the gesture ends.
 */
package com.melrorio.xime.ui.keyboard

import android.view.MotionEvent
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.changedToDown
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.handwriting.StrokePoint

private fun samplePoints(previousPressure: Float, change: PointerInputChange): List<StrokePoint> {
    // Offset from the event uptime clock to wall-clock milliseconds, added to every sample's
    // timestamp.
    val downT = System.currentTimeMillis() - change.uptimeMillis
    val pen = isPen(change.type)
    val historical = change.historical
    val n = historical.size + 1
    val out = ArrayList<StrokePoint>(n)
    historical.forEachIndexed { i, h ->
        val p = if (pen) previousPressure + (change.pressure - previousPressure) * (i + 1) / n else 1f
        out.add(StrokePoint(h.position.x, h.position.y, p, h.uptimeMillis + downT, pen))
    }
    out.add(StrokePoint(change.position.x, change.position.y, if (pen) change.pressure else 1f, change.uptimeMillis + downT, pen))
    return out
}

private fun strokeHit(stroke: List<StrokePoint>, a: StrokePoint, b: StrokePoint, r2: Float): Boolean {
    if (stroke.isEmpty()) return false
    // A single-point stroke is tested as a point against the eraser segment, whose ends a and b
    // may be the same point.
    if (stroke.size == 1) return KanaMarks.pointSegment2(stroke[0].x, stroke[0].y, a.x, a.y, b.x, b.y) <= r2
    for (s in 0 until stroke.size - 1) {
        // A hit occurs as soon as any consecutive pair of stroke points comes within the radius of
        // the eraser segment, compared against the squared radius r2.
        if (KanaMarks.segmentSegment2(stroke[s].x, stroke[s].y, stroke[s + 1].x, stroke[s + 1].y, a.x, a.y, b.x, b.y) <= r2) return true
    }
    return false
}

private fun eraseStrokes(session: HandwritingInputSession, eraserRadiusPx: Float, carry: StrokePoint?, points: List<StrokePoint>, onErased: () -> Unit): StrokePoint? {
    // With no new points, the carry is kept so the next event still joins the last swept point.
    if (points.isEmpty()) return carry
    if (session.strokes.isNotEmpty()) {
        // Prepending the carried point joins this event's sweep to the end of the previous one.
        val path = if (carry == null) points else listOf(carry) + points
        val r2 = eraserRadiusPx * eraserRadiusPx
        val kept = ArrayList<List<StrokePoint>>()
        for (stroke in session.strokes) {
            // A lone point is tested as a zero-length segment.
            val hit = if (path.size == 1) {
                strokeHit(stroke, path[0], path[0], r2)
            } else {
                path.zipWithNext().any { (a, b) -> strokeHit(stroke, a, b, r2) }
            }
            if (!hit) kept.add(stroke)
        }
        // Session state changes only if at least one stroke was removed. The pause timer then
        // restarts if ink remains; otherwise the session returns to IDLE and drops its preview.
        if (kept.size != session.strokes.size) {
            session.invalidate()
            session.clearedInk = null
            session.strokes = kept
            if (kept.isNotEmpty()) session.schedule(session.pauseMillis().toLong(), null)
            else { session.phase = HandwritingPhase.IDLE; session.dropPreview() }
            onErased()
        }
    }
    // The last point becomes the carry for the next call, even when there were no strokes to test.
    return points.last()
}

internal suspend fun AwaitPointerEventScope.handwritingPenGesture(
    presence: StylusPresence,
    session: HandwritingInputSession,
    eraserRadiusPx: Float,
    onErased: () -> Unit,
    onPenLifted: () -> Unit,
    onPenMotion: (erasing: Boolean, speed: Float) -> Unit,
) {
    val first = awaitFirstDown()
    var id: PointerId? = null
    // Holds the revision returned by invalidate when the stroke began; finish commits only while
    // the session revision still matches it.
    var writeRev = -1
    var erasing = false
    // Carried-over pressure so the first span of a stroke ramps up from the value at
    // pen-down instead of jumping to it. Set to the pressure at pen-down.
    var lastPenPressure = first.pressure
    // Last point sampled while erasing, carried across events so the swept band is
    // erased continuously even when consecutive events are farther apart than an eraser
    // diameter — otherwise a fast stroke would punch holes and leave strokes behind.
    var erasePrev: StrokePoint? = null

    fun finish(cancelled: Boolean) {
        // Commits only for a tracked writing pointer whose revision is still current, and a
        // cancelled stroke is discarded rather than appended.
        if (id != null && !erasing && writeRev == session.revision) {
            if (!cancelled && session.currentStroke.isNotEmpty()) session.strokes = session.strokes + listOf(session.currentStroke)
            session.currentStroke = emptyList()
            if (session.strokes.isNotEmpty()) session.schedule(session.pauseMillis().toLong(), null)
            else session.phase = HandwritingPhase.IDLE
        }
        // Report every pen lift (id was set), whether or not a stroke was written.
        if (id != null) onPenLifted()
        // Clearing id makes later calls, such as the one in finally, skip the commit and the lift
        // callback.
        id = null
    }

    fun begin(change: PointerInputChange, motionEvent: MotionEvent?) {
        // Ignore touches shortly after a stylus was seen (palm rejection).
        if (change.type == PointerType.Touch && change.uptimeMillis - presence.lastSeenAt < 1000L) return
        id = change.id
        // Erasing is decided once per contact, from the pointer type and the button state.
        erasing = isErasing(change.type, motionEvent?.buttonState ?: 0)
        lastPenPressure = change.pressure
        val p = samplePoints(lastPenPressure, change).last()
        // Reset so a new eraser contact does not join the previous contact's sweep.
        erasePrev = null
        if (erasing) {
            erasePrev = eraseStrokes(session, eraserRadiusPx, erasePrev, listOf(p), onErased)
        } else {
            writeRev = session.invalidate()
            session.clearedInk = null
            // An empty stroke list means this stroke starts a new character.
            if (session.strokes.isEmpty()) session.onNewCharacter()
            session.currentStroke = listOf(p)
            session.phase = HandwritingPhase.WRITING
        }
    }

    begin(first, currentEvent.motionEvent)
    first.consume()
    try {
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Main)
            val changes = event.changes
            // A new pen contact on another pointer takes over when the tracked pointer is absent
            // from this event or is not a pen; the current contact is cancelled first.
            val down = changes.firstOrNull { it.changedToDown() && isPen(it.type) && it.id != id }
            val tracked = changes.firstOrNull { it.id == id }
            if (down != null && (tracked == null || !isPen(tracked.type))) {
                finish(true)
                begin(down, event.motionEvent)
            } else if (id == null) {
                changes.firstOrNull { it.changedToDown() }?.let { begin(it, event.motionEvent) }
            }
            // Looked up again because begin may have just changed id.
            val change = changes.firstOrNull { it.id == id }
            if (change != null) {
                val isDown = change.pressed
                val newPts = samplePoints(lastPenPressure, change)
                lastPenPressure = change.pressure
                // Drop samples outside the canvas before writing or erasing.
                val size = size
                val pts = newPts.filter { it.x >= 0f && it.y >= 0f && it.x < size.width && it.y < size.height }
                if (isDown && isPen(change.type)) {
                    // Elapsed time is at least 1 ms so the division never divides by zero. Speed
                    // is in pixels per millisecond: 12 px over 4 ms gives 3.
                    val dt = (change.uptimeMillis - change.previousUptimeMillis).coerceAtLeast(1L)
                    onPenMotion(erasing, (change.position - change.previousPosition).getDistance() / dt)
                }
                if (!erasing) {
                    session.moveAll(writeRev, pts)
                } else {
                    erasePrev = eraseStrokes(session, eraserRadiusPx, erasePrev, pts, onErased)
                }
                // Lifting the tracked pointer commits its stroke, while other pressed pointers
                // keep the gesture running.
                if (!isDown) finish(false)
            }
            changes.forEach { it.consume() }
            // The gesture ends when no pointer is pressed; finally then calls finish(true), which
            // does nothing if the lift was already handled.
            if (changes.none { it.pressed }) break
        }
    } finally { finish(true) }
}
