/*
 * Turns a finger sliding across the letter keys into a traced stroke and draws its fading trail.
 * The glideTyping modifier watches pointer events before the keys see them and feeds each sample
 * to a GlideTracker. Once the tracker claims the gesture, the modifier consumes events and
 * publishes local positions to the shared GlideTrail, which GlideTrailOverlay redraws. On release
 * the tracker's coordinates go to onTrace. awaitNextDown lets one gesture block restart on a later
 * finger after an abandoned attempt.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import com.melrorio.xime.glide.GlideSampleRecorder
import com.melrorio.xime.glide.GlideTracker
import kotlin.math.max
import kotlin.math.min

/**
 * Defaults to false wherever no provider supplies a value.
 */
val LocalLetterGlide = staticCompositionLocalOf { false }

val GLIDE_TRAIL_FALLBACK = Color(0xE6448AFF)
/**
 * Only the last 240 px of path length are drawn; older parts of the stroke drop off.
 */
val GLIDE_TRAIL_LENGTH = 240f
val GLIDE_TRAIL_HEAD_WIDTH = 10f
val GLIDE_TRAIL_TAIL_WIDTH = 2f

/** 按传入颜色绘制轨迹；颜色饱和度 < 0.3 时退回蓝色 [GLIDE_TRAIL_FALLBACK]。 */
@Composable
fun GlideTrailOverlay(trail: GlideTrail, color: Color, modifier: Modifier) {
    val maxChannel = max(color.red, max(color.green, color.blue))
    val minChannel = min(color.red, min(color.green, color.blue))
    // HSV saturation, (max - min) / max, with black treated as 0. For (0.2, 0.2, 0.25) this gives
    // 0.05 / 0.25 = 0.2, so the blue fallback is used.
    val saturation = if (maxChannel <= 0f) 0f else (maxChannel - minChannel) / maxChannel
    val trailColor = if (saturation >= 0.3f) color.copy(alpha = 0.9f) else GLIDE_TRAIL_FALLBACK
    Canvas(modifier = modifier) {
        val points = trail.points
        if (points.size < 2) return@Canvas
        val total = points.zipWithNext { a, b -> (b - a).getDistance() }.sum()
        if (total <= 0f) return@Canvas
        val length = min(GLIDE_TRAIL_LENGTH, total)
        // The trail starts at this path distance. With total = 300, start = 60.
        val start = total - length
        val kept = mutableListOf<Offset>()
        var dist = 0f
        for (i in 0 until points.size - 1) {
            val from = points[i]
            val to = points[i + 1]
            val seg = (to - from).getDistance()
            if (seg <= 0f) continue
            // This segment reaches the cut-off. The first such segment adds an interpolated entry
            // point, and each later one adds its end point. For a segment spanning 50 to 70 with
            // start 60, the fraction is 10 / 20 = 0.5, which is its midpoint.
            if (dist + seg >= start) {
                if (kept.isEmpty()) kept.add(from + (to - from) * ((start - dist) / seg))
                kept.add(to)
            }
            dist += seg
        }
        if (kept.size < 2) return@Canvas
        val color0 = trailColor.copy(alpha = 0f)
        val color1 = trailColor
        val headIndex = kept.size - 1
        val path = Path().apply {
            moveTo(kept[0].x, kept[0].y)
            for (i in 1..headIndex) lineTo(kept[i].x, kept[i].y)
        }
        val pathMeasure = PathMeasure().apply { setPath(path, false) }
        // The gradient runs in a straight line from the first to the last kept point, not along
        // the curve. It is transparent at the tail and reaches full colour halfway.
        val brush = Brush.linearGradient(
            0.0f to color0, 0.5f to color1, 1.0f to color1,
            start = pathMeasure.getPosition(0f), end = pathMeasure.getPosition(pathMeasure.length),
            tileMode = TileMode.Clamp,
        )
        for (i in 0 until headIndex) {
            // Width grows linearly by segment index from tail to head. With 5 kept points, head =
            // i / 3, giving widths 2, 4.67, 7.33 and 10. The max(..., 1) guards the single-segment
            // case.
            val head = i / max(headIndex - 1, 1).toFloat()
            drawLine(
                brush = brush,
                start = kept[i],
                end = kept[i + 1],
                strokeWidth = GLIDE_TRAIL_TAIL_WIDTH + (GLIDE_TRAIL_HEAD_WIDTH - GLIDE_TRAIL_TAIL_WIDTH) * head,
                cap = StrokeCap.Round,
            )
        }
        // The diameter equals the head stroke width, so the cap blends into the last segment.
        drawCircle(trailColor, GLIDE_TRAIL_HEAD_WIDTH / 2f, kept.last())
    }
}

/**
 * 在字母区识别滑行输入：滑行被认领后消费事件并更新 [trail]，
 * 松手时把轨迹坐标交给 onTrace。
 */
@Composable
fun Modifier.glideTyping(
    enabled: Boolean,
    geometry: LetterGeometry?,
    origin: () -> Offset,
    trail: GlideTrail,
    onTrace: (FloatArray, FloatArray) -> Unit,
    onProgress: ((() -> GlideTracker) -> Unit)?,
    onEnd: (() -> Unit)?,
): Modifier {
    // These states let the coroutine, which restarts only when geometry or trail changes, read the
    // latest callbacks, origin and hold time.
    val currentOnTrace by rememberUpdatedState(onTrace)
    val currentOnProgress by rememberUpdatedState(onProgress)
    val currentOnEnd by rememberUpdatedState(onEnd)
    val currentOrigin by rememberUpdatedState(origin)
    val holdMs by rememberUpdatedState(LocalKeyboardInputPreferences.current.glideHoldMs)
    if (!enabled || geometry == null) return this
    return pointerInput(geometry, trail) {
        awaitEachGesture {
            // Initial 阶段先于子节点收到事件；滑行只有在被认领后才消费事件。
            var down: PointerInputChange? = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // A non-null down means a new attempt starts without waiting for every finger to lift
            // first.
            while (down != null) {
                val down0 = down!!
                val keys = geometry.keys.toMap()
                // Gliding needs at least 26 key entries; with fewer, this gesture is ignored.
                if (keys.size < 26) break
                val origin0 = currentOrigin()
                // The tracker works in coordinates shifted by origin. The points list keeps local
                // positions for drawing the trail.
                val tracker = GlideTracker(
                    keys,
                    viewConfiguration.touchSlop,
                    origin0.x + down0.position.x,
                    origin0.y + down0.position.y,
                    down0.uptimeMillis,
                    holdMs,
                )
                val points = ArrayList<Offset>()
                points.add(down0.position)
                var traced = false
                down = null
                try {
                    while (true) {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                        if (!tracker.claimed) {
                            // 滑行尚未认领时出现另一根手指按下：放弃本次滑行，从这次按下重新开始。
                            down = event.changes.find { it.id != down0.id && it.changedToDownIgnoreConsumed() }
                            if (down != null) break
                        }
                        val change = event.changes.find { it.id == down0.id }
                        // The attempt is dropped if the finger is gone or the tracker gave up. It
                        // is also dropped when, before a claim, some other handler already took
                        // the event.
                        if (change == null || tracker.abandoned || (!tracker.claimed && change.isConsumed)) {
                            down = awaitNextDown(event)
                            break
                        }
                        // 历史采样逐点送入，保留完整轨迹
                        for (h in change.historical) {
                            points.add(h.position)
                            // Each historical sample is passed with its own time plus the time of
                            // the current event.
                            tracker.move(h.uptimeMillis, change.uptimeMillis, origin0.x + h.position.x, origin0.y + h.position.y)
                        }
                        points.add(change.position)
                        tracker.move(change.uptimeMillis, change.uptimeMillis, origin0.x + change.position.x, origin0.y + change.position.y)
                        if (tracker.abandoned) {
                            down = awaitNextDown(event)
                            break
                        }
                        if (!change.pressed) {
                            // 松手：只有已认领的滑行才消费 UP 并提交轨迹。
                            if (tracker.claimed) {
                                change.consume()
                                val xs = tracker.pointsX.toFloatArray()
                                val ys = tracker.pointsY.toFloatArray()
                                val ts = tracker.pointsT.toLongArray()
                                val listener = GlideSampleRecorder.listener
                                // The recorder only gets the stroke when the three arrays line up
                                // in length. It is tagged with a fixed layout string.
                                if (listener != null && keys.isNotEmpty() && xs.isNotEmpty() &&
                                    xs.size == ys.size && ys.size == ts.size
                                ) {
                                    listener(GlideSampleRecorder.Stroke("qwerty", keys, xs, ys, ts))
                                }
                                currentOnTrace(xs, ys)
                                traced = true
                            } else {
                                // If the lifted finger was the only one down, this returns null
                                // and the outer loop ends.
                                down = awaitNextDown(event)
                            }
                            break
                        }
                        if (tracker.claimed) {
                            // Bumps the gesture counter only on the first published frame of a
                            // claimed glide.
                            if (trail.points.isEmpty()) trail.gesture++
                            change.consume()
                            trail.points = points.toList()
                            currentOnProgress?.invoke { tracker }
                        }
                    }
                } finally {
                    // This also runs when the stroke ends without a trace, such as after
                    // abandonment or cancellation. A claimed glide then gets onEnd, and the trail
                    // is always cleared.
                    if (tracker.claimed && !traced) currentOnEnd?.invoke()
                    trail.points = emptyList()
                }
            }
        }
    }
}

/** 等待下一次按下；若事件中已没有按住的手指则返回 null。 */
internal suspend fun AwaitPointerEventScope.awaitNextDown(event: PointerEvent?): PointerInputChange? {
    var remaining: PointerEvent? = event
    while (true) {
        // Returns null once no pointer is pressed, so callers do not wait for a down that cannot
        // follow the current one. A null event skips this check.
        if (remaining != null && (remaining.changes.isEmpty() || remaining.changes.none { it.pressed })) return null
        remaining = awaitPointerEvent(PointerEventPass.Initial)
        // Any pointer that just went down counts, whether or not it was consumed.
        val down = remaining.changes.find { it.changedToDownIgnoreConsumed() }
        if (down != null) return down
    }
}
