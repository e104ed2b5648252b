/*
 * Implements one drawing or animation callback whose behaviour is chosen by classId, with a packed
 * 64-bit value and one captured object as its inputs. Most branches treat the argument as a
 * DrawScope and the packed value as a Color. They dim the area around an OCR scan frame, fill with
 * a state-driven alpha, draw a fading glide trail, fill a flick-direction wedge or render the
 * key-gap lights. Branch 1 instead reads an animated IntOffset and pushes it into a lazy-layout
 * item animation. The captured object's type must match the branch, otherwise the casts throw
 * ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER")

package com.melrorio.xime.ocr

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.lazy.layout.LazyLayoutItemAnimation
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.KeyGapLightStyle
import com.melrorio.xime.ui.keyboard.GLIDE_TRAIL_HEAD_WIDTH
import com.melrorio.xime.ui.keyboard.GLIDE_TRAIL_LENGTH
import com.melrorio.xime.ui.keyboard.GLIDE_TRAIL_TAIL_WIDTH
import com.melrorio.xime.ui.keyboard.GlideTrail
import com.melrorio.xime.ui.keyboard.KanaFlickDirection
import com.melrorio.xime.ui.keyboard.KeyGapLightField
import kotlin.math.min

public final class OcrCameraPanelLambda20 : Function1<Any?, Unit> {
    /**
     * Selects the branch in invoke; any value other than 0 to 4 falls through to the key-gap light
     * drawing.
     */
    val classId: Int
    /**
     * Holds the raw bits of a Color in every branch except 1, where the high 32 bits are the x and
     * the low 32 bits the y of an IntOffset.
     */
    val packedValue: Long
    /**
     * The per-branch input: a scan frame, an item animation, a State, a glide trail, a flick
     * direction or a key-gap light field.
     */
    val captured: Any?

    constructor(packedValue: Long, captured: Any?, classId: Int) {
        this.classId = classId
        this.packedValue = packedValue
        this.captured = captured
    }

    /**
     * Sets the same fields as the other constructor; only the order of the first two parameters
     * differs, which is what lets both overloads exist side by side.
     */
    constructor(captured: Any?, packedValue: Long, classId: Int) {
        this.classId = classId
        this.captured = captured
        this.packedValue = packedValue
    }

    override fun invoke(arg: Any?) {
        // every case except 1 carries a packed Color
        val color = Color(packedValue.toULong())
        when (classId) {
            0 -> {
                val frame = captured as OcrScanFrame
                with(arg as DrawScope) {
                    // Frame edges are stored as fractions of the canvas, so with a width of 1000
                    // px and frame.left of 0.1, left is 100 px.
                    val left = size.width * frame.left
                    val right = size.width * frame.right
                    val top = size.height * frame.top
                    val bottom = size.height * frame.bottom
                    val dim = Color.Black.copy(alpha = 0.62f)
                    // Four dim rectangles cover the strips above, below, left and right of the
                    // frame, leaving its interior undimmed; the side strips span only the frame's
                    // height, so no area is dimmed twice.
                    drawRect(dim, size = Size(size.width, top))
                    drawRect(dim, Offset(0f, bottom), Size(size.width, size.height - bottom))
                    val middleHeight = bottom - top
                    drawRect(dim, Offset(0f, top), Size(left, middleHeight))
                    drawRect(dim, Offset(right, top), Size(size.width - right, middleHeight))
                    // The frame is outlined in the packed color with a 2 dp stroke.
                    drawRect(color, Offset(left, top), Size(right - left, middleHeight), style = Stroke(2.dp.toPx()))
                }
            }
            1 -> {
                val animation = captured as LazyLayoutItemAnimation
                // Example: a packed value of 0x0000000500000003 gives IntOffset(5, 3). The
                // placement delta then becomes the animated offset minus this delta, and after
                // that the animation's layer-change callback is run.
                val delta = IntOffset((packedValue shr 32).toInt(), packedValue.toInt())
                // Compose keeps the placementDelta setter and the layer callback private, so both
                // are reached by reflection.
                LazyLayoutItemAnimation::class.java.getDeclaredMethod("setPlacementDelta--gyyYBs", Long::class.java)
                    .apply { isAccessible = true }.invoke(animation, (((arg as Animatable<*, *>).value as IntOffset) - delta).packedValue)
                (LazyLayoutItemAnimation::class.java.getDeclaredField("onLayerPropertyChanged")
                    .apply { isAccessible = true }.get(animation) as () -> Unit)()
            }
            2 -> {
                val state = captured as State<*>
                val scope = arg as DrawScope
                // A state value that is not a Number throws; the alpha is clamped, so a value such
                // as 1.3 draws at full opacity and a negative one draws nothing.
                val alpha = (state.value as Number).toFloat().coerceIn(0f, 1f)
                scope.drawRect(color, alpha = alpha)
            }
            3 -> {
                val trail = captured as GlideTrail
                with(arg as DrawScope) {
                    val points = trail.points
                    // With fewer than two points there is no segment, so nothing is drawn.
                    if (points.size >= 2) {
                        val length = GLIDE_TRAIL_LENGTH
                        val headWidth = GLIDE_TRAIL_HEAD_WIDTH
                        val tailWidth = GLIDE_TRAIL_TAIL_WIDTH
                        // Walks backwards from the newest point, summing segment lengths until
                        // GLIDE_TRAIL_LENGTH is covered or the first point is reached.
                        var index = points.size - 1
                        var covered = 0f
                        while (index > 0 && covered < length) {
                            val end = points[index]
                            val start = points[index - 1]
                            val segment = (end - start).getDistance()
                            // Zero-length segments, from repeated points, draw nothing but still
                            // move the index on.
                            if (segment > 0f) {
                                // fades and thins towards the tail of the trail
                                val fade = 1f - (segment / 2f + covered) / length
                                // Older segments could only fade further, so returning here ends
                                // the whole draw early.
                                if (fade <= 0f) {
                                    return
                                }
                                drawLine(
                                    color.copy(alpha = (fade * 0.85f + 0.15f) * color.alpha),
                                    end,
                                    start,
                                    (headWidth - tailWidth) * fade + tailWidth,
                                    StrokeCap.Round,
                                    null,
                                )
                            }
                            covered += segment
                            index--
                        }
                    }
                }
            }
            4 -> {
                val direction = captured as KanaFlickDirection
                with(arg as DrawScope) {
                    val width = size.width
                    val height = size.height
                    val centerX = width / 2f
                    val centerY = height / 2f
                    // half is half the shorter side, so the wedge's inner corners sit on a centred
                    // square of side min(width, height).
                    val half = min(width, height) / 2f
                    val path = Path()
                    path.moveTo(centerX, centerY)
                    // Ordinals 1 to 4 each build a five-point shape from the centre, through two
                    // corners of the centred square, out to one canvas edge: 1 the left, 2 the
                    // top, 3 the right and 4 the bottom. Any other ordinal adds no lines, so the
                    // closed path encloses nothing.
                    when (direction.ordinal) {
                        1 -> {
                            val innerX = centerX - half
                            val upperY = centerY - half
                            path.lineTo(innerX, upperY)
                            path.lineTo(0f, upperY)
                            val lowerY = centerY + half
                            path.lineTo(0f, lowerY)
                            path.lineTo(innerX, lowerY)
                        }
                        2 -> {
                            val leftX = centerX - half
                            val innerY = centerY - half
                            path.lineTo(leftX, innerY)
                            path.lineTo(leftX, 0f)
                            val rightX = centerX + half
                            path.lineTo(rightX, 0f)
                            path.lineTo(rightX, innerY)
                        }
                        3 -> {
                            val innerX = centerX + half
                            val upperY = centerY - half
                            path.lineTo(innerX, upperY)
                            path.lineTo(width, upperY)
                            val lowerY = centerY + half
                            path.lineTo(width, lowerY)
                            path.lineTo(innerX, lowerY)
                        }
                        4 -> {
                            val leftX = centerX - half
                            val innerY = centerY + half
                            path.lineTo(leftX, innerY)
                            path.lineTo(leftX, height)
                            val rightX = centerX + half
                            path.lineTo(rightX, height)
                            path.lineTo(rightX, innerY)
                        }
                    }
                    path.close()
                    // The wedge is filled at three quarters of the color's alpha.
                    drawPath(path, color.copy(alpha = color.alpha * 0.75f))
                }
            }
            else -> {
                // Any other classId draws the key-gap light field.
                val field = captured as KeyGapLightField
                val scope = arg as DrawScope
                val ticks = field.ticks
                val bands = field.bands
                val holds = field.holds
                // state read so that this draw follows the stamp
                field.stamp.intValue
                val pulses = field.pulses
                // Nothing is drawn when there are no pulses, bands, holds or ticks, beadState is 0
                // and voice is inactive.
                if (!pulses.isEmpty() || !bands.isEmpty() || !holds.isEmpty() || !ticks.isEmpty() ||
                    field.beadState != 0 || field.voiceActive
                ) {
                    val config = field.config
                    val style = config.style
                    // Light thickness in pixels; for example, density 2.75 and widthDp 4 give 11
                    // px.
                    val lightWidth = scope.density * config.widthDp
                    // Band thickness is capped at twice the gap, so with gapY 3 an 11 px light
                    // becomes a 6 px horizontal band.
                    val bandHeight = min(lightWidth, field.gapY * 2f)
                    val bandWidth = min(lightWidth, field.gapX * 2f)
                    // By operator precedence this reads (no bands and (no pulses or TRACE)) or
                    // opaque caps. In those cases bands and pulses draw unclipped; otherwise they
                    // are clipped to the gap mask.
                    if (bands.isEmpty() && (pulses.isEmpty() || style == KeyGapLightStyle.TRACE) || !field.translucentCaps) {
                        field.drawBands(scope, config, color, lightWidth)
                        if (style != KeyGapLightStyle.TRACE) {
                            field.drawPulses(scope, config, color, lightWidth, bandHeight, bandWidth)
                        }
                    } else {
                        // The clip is scoped by save and restore in a finally block, so an
                        // exception while drawing cannot leave the canvas clipped; the size is
                        // then set back to its earlier value.
                        val gapMask = field.gapMask()
                        val drawContext = scope.drawContext
                        val previousSize = drawContext.size
                        drawContext.canvas.save()
                        try {
                            drawContext.transform.clipPath(gapMask, ClipOp.Intersect)
                            field.drawBands(scope, config, color, lightWidth)
                            if (style != KeyGapLightStyle.TRACE) {
                                field.drawPulses(scope, config, color, lightWidth, bandHeight, bandWidth)
                            }
                        } finally {
                            drawContext.canvas.restore()
                            drawContext.size = previousSize
                        }
                    }
                    // TRACE pulses are drawn here, after any clip has been restored, so they are
                    // never limited to the gap mask.
                    if (style == KeyGapLightStyle.TRACE) {
                        field.drawPulses(scope, config, color, lightWidth, bandHeight, bandWidth)
                    }
                    // Holds are skipped when both band dimensions are under half a pixel.
                    if (!holds.isEmpty() && (!(bandHeight < 0.5f) || !(bandWidth < 0.5f))) {
                        val halfHeight = bandHeight / 2f
                        val halfWidth = bandWidth / 2f
                        val count = holds.size
                        for (i in 0 until count) {
                            val hold = holds[i]
                            val bottom = hold.bottom
                            val top = hold.top
                            val left = hold.left
                            val right = hold.right
                            val start = hold.start
                            var elapsed = 0L
                            // A negative start leaves elapsed at 0, so nothing is traced for that
                            // hold.
                            if (start >= 0L) {
                                elapsed = field.now - start
                            }
                            val holdWidth = right - left
                            val holdHeight = bottom - top
                            // the hold traces the key outline clockwise, starting at the top centre
                            val traced = (holdWidth + holdHeight) *
                                ((elapsed.toFloat() / hold.durationNanos).coerceIn(0f, 1f) * 2f)
                            // traced grows from 0 to the full perimeter 2·(width + height) as
                            // progress goes from 0 to 1. Example: a 100×40 key at half progress
                            // gives 140. The top run reaches the corner (50), the right side fills
                            // (40), and 50 of the 100 px bottom is drawn, stopping before the left
                            // side.
                            if (!(traced <= 0f)) {
                                val centerX = (left + right) / 2f
                                val halfSpan = holdWidth / 2f
                                // Each completed side is extended by half the band thickness so
                                // the corner square is filled; a partial run stops exactly at the
                                // traced length.
                                val topRun = min(traced, halfSpan)
                                val topOuter = top - halfHeight
                                val topInner = top + halfHeight
                                // Horizontal runs pass false and vertical runs pass true as the
                                // last argument of block.
                                KeyGapLightField.block(
                                    scope, centerX, topOuter,
                                    centerX + topRun + (if (topRun >= halfSpan) halfWidth else 0f),
                                    topInner, color, config.brightness, false,
                                )
                                // Each following side takes what remains after the previous one,
                                // in this order: right (downwards), bottom (leftwards), left
                                // (upwards), then back along the top towards the centre.
                                val afterTop = traced - halfSpan
                                if (!(afterTop <= 0f)) {
                                    val rightRun = min(afterTop, holdHeight)
                                    val rightInner = right - halfWidth
                                    val rightOuter = right + halfWidth
                                    val rightEnd = top + rightRun + (if (rightRun >= holdHeight) halfHeight else 0f)
                                    KeyGapLightField.block(
                                        scope, rightInner, topInner, rightOuter, rightEnd, color, config.brightness,
                                        true,
                                    )
                                    val afterRight = afterTop - holdHeight
                                    if (!(afterRight <= 0f)) {
                                        val bottomRun = min(afterRight, holdWidth)
                                        val bottomStart = right - bottomRun - (if (bottomRun >= holdWidth) halfWidth else 0f)
                                        val bottomInner = bottom - halfHeight
                                        KeyGapLightField.block(
                                            scope, bottomStart, bottomInner, rightInner, bottom + halfHeight, color,
                                            config.brightness, false,
                                        )
                                        val afterBottom = afterRight - holdWidth
                                        if (!(afterBottom <= 0f)) {
                                            val leftRun = min(afterBottom, holdHeight)
                                            val leftStart = bottom - leftRun - (if (leftRun >= holdHeight) halfHeight else 0f)
                                            val leftInner = left + halfWidth
                                            KeyGapLightField.block(
                                                scope, left - halfWidth, leftStart, leftInner, bottomInner, color,
                                                config.brightness, true,
                                            )
                                            val afterLeft = afterBottom - holdHeight
                                            if (!(afterLeft <= 0f)) {
                                                // The last run closes the loop from the left corner
                                                // towards the top centre, capped at half the width.
                                                KeyGapLightField.block(
                                                    scope, leftInner, topOuter, min(afterLeft, halfSpan) + left, topInner,
                                                    color, config.brightness, false,
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The bead is always clipped to the gap mask, using the same save and restore
                    // pattern.
                    if (!ticks.isEmpty() || field.beadState != 0) {
                        val gapMask = field.gapMask()
                        val drawContext = scope.drawContext
                        val previousSize = drawContext.size
                        drawContext.canvas.save()
                        try {
                            drawContext.transform.clipPath(gapMask, ClipOp.Intersect)
                            field.drawBead(scope, config, color, bandWidth)
                        } finally {
                            drawContext.canvas.restore()
                            drawContext.size = previousSize
                        }
                    }
                    if (field.voiceActive) {
                        // The voice light is clipped only when caps are translucent; with opaque
                        // caps it draws unclipped.
                        if (field.translucentCaps) {
                            val gapMask = field.gapMask()
                            val drawContext = scope.drawContext
                            val previousSize = drawContext.size
                            drawContext.canvas.save()
                            try {
                                drawContext.transform.clipPath(gapMask, ClipOp.Intersect)
                                field.drawVoice(scope, config, color)
                            } finally {
                                drawContext.canvas.restore()
                                drawContext.size = previousSize
                            }
                        } else {
                            field.drawVoice(scope, config, color)
                        }
                    }
                }
            }
        }
    }
}
