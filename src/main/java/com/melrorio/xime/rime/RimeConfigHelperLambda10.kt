/*
 * Passes one captured Long to one of twelve bodies chosen by classId: cases 0 through 10 and a
 * fallback for every other id. Each body casts its argument to the type it needs, so an argument
 * of the wrong type throws ClassCastException. Most bodies draw with Compose and return Unit. They
 * read packed longs as two floats, the first in the high 32 bits and the second in the low 32
 * bits. Cases 5 and 9 return an IntOffset, and cases 0 and 1 return whatever their final call
 * returns. Both fields are fixed at construction, so one instance always runs the same body.
 */
package com.melrorio.xime.rime

import androidx.appcompat.widget.`Toolbar$3`
import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.camera.core.UseCaseGroup
import androidx.compose.foundation.text.Handle
import androidx.compose.foundation.text.selection.SelectionHandleInfo
import androidx.compose.foundation.text.selection.SelectionHandlesKt
import androidx.compose.foundation.text.selection.SimpleLayoutKt
import androidx.compose.material3.CardKt
import androidx.compose.material3.`ThumbNode$$ExternalSyntheticLambda0`
import androidx.compose.runtime.`BroadcastFrameClock$FrameAwaiter`
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.AndroidPath_androidKt
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellableContinuationImpl

/**
 * Shared body for several lambdas that capture a single packed long value;
 * [classId] selects which body runs.
 */
class RimeConfigHelperLambda10(
    @JvmField val classId: Int,
    @JvmField val value: Long
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val value = this.value
        return when (classId) {
            // Delegates to RimeConfigHelper, passing the captured value first and the argument as
            // a File.
            0 -> RimeConfigHelper.`$r8$lambda$o2KTsOhD_44vdoTPjXWNze3l1_w`(value, p1 as File)
            1 -> {
                val scope = p1 as CacheDrawScope
                // Half the cached draw width, taken from the high 32 bits of the packed size; a
                // 48-pixel-wide cache gives a 24-pixel radius.
                val handleRadius = Float.fromBits((scope.cacheParams.getSize_NH_jbRc() shr 32).toInt()) / 2.0f
                val handleImage: AndroidImageBitmap = SimpleLayoutKt.createHandleImage(scope, handleRadius)
                // The captured value supplies the color that tints the handle image.
                val colorFilter = BlendModeColorFilter(5, value)
                // Registers the handle drawing to run with the content; whatever onDrawWithContent
                // returns becomes this body's result.
                scope.onDrawWithContent(`ThumbNode$$ExternalSyntheticLambda0`(handleRadius, handleImage, colorFilter, 3))
            }
            // Marks the semantics node with cursor handle info at the captured packed position,
            // flagged visible.
            2 -> {
                (p1 as SemanticsPropertyReceiver)
                    .set(SelectionHandlesKt.SelectionHandleInfoKey, SelectionHandleInfo(Handle.Cursor, value, 2, true))
                Unit
            }
            3 -> {
                val scope = p1 as DrawScope
                // The stop is at most 4 dp but never taller than the draw height, which comes from
                // the low 32 bits of the packed size.
                val stopSize = Math.min(scope.toPx_0680j_4(4.0f),
                    Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()))
                var inset = scope.toPx_0680j_4(6.0f)
                val centeredInset = (Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()) - stopSize) / 2.0f
                // The inset shrinks from 6 dp to the centered gap when that gap is not larger; at
                // density 1 with height 10 the stop is 4 and the gap 3, so the inset becomes 3,
                // and a NaN gap also replaces it because the negated comparison is true.
                if (!(centeredInset > inset)) {
                    inset = centeredInset
                }
                if (scope.getLayoutDirection() == LayoutDirection.Rtl) {
                    // Mirror horizontally around the center for right-to-left layouts.
                    val center = scope.getCenter_F1C5BW0()
                    val drawContext: UseCaseGroup = scope.getDrawContext()
                    val previousSize = drawContext.getSize_NH_jbRc()
                    // The canvas state is saved before mirroring; the finally step runs whether or
                    // not the indicator draw throws, and it receives the size captured before the
                    // transform.
                    drawContext.getCanvas().save()
                    try {
                        (drawContext.mViewPort as `Toolbar$3`).scale_0AR0LA0(-1.0f, 1.0f, center)
                        CardKt.`drawStopIndicator_EgI2THU$drawIndicator`(scope, value, stopSize, inset)
                    } finally {
                        `CameraState$Type$EnumUnboxingLocalUtility`.m(drawContext, previousSize)
                    }
                } else {
                    // Left-to-right layouts draw the same indicator with the same stop size and
                    // inset, but without the mirror.
                    CardKt.`drawStopIndicator_EgI2THU$drawIndicator`(scope, value, stopSize, inset)
                }
                Unit
            }
            4 -> {
                val awaiter = p1 as `BroadcastFrameClock$FrameAwaiter`
                val onFrame: Function1<Any?, Any?>? = awaiter.onFrame
                // This case does nothing unless both the frame callback and its continuation are
                // set; if either is null, it is a no-op.
                if (onFrame != null) {
                    val continuation: CancellableContinuationImpl<Any?>? = awaiter.continuation
                    if (continuation != null) {
                        // Any Throwable from the callback is wrapped as a failure, so the
                        // continuation resumes exceptionally instead of the exception escaping
                        // from this call.
                        val result: Result<Any?> = try {
                            Result.success(onFrame.invoke(value))
                        } catch (e: Throwable) {
                            Result.failure(e)
                        }
                        continuation.resumeWith(result)
                    }
                }
                Unit
            }
            5 -> {
                // The Density argument is only cast and never read; the captured value is already
                // a packed IntOffset and is returned unchanged.
                p1 as Density
                IntOffset(value)
            }
            6 -> {
                // Two diagonal lines crossing the centered square.
                val scope = p1 as DrawScope
                val centerX = Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()) / 2.0f
                val centerY = Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()) / 2.0f
                // The lines span a square whose half-side is half the smaller dimension, centered
                // in the area; for 100 by 60 the center is (50, 30), the radius 30, and the
                // corners run from (20, 0) to (80, 60).
                val radius = Math.min(Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()),
                    Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt())) / 2.0f
                val lineColor = `CameraState$Type$EnumUnboxingLocalUtility`.m(value, value, 0.35f)
                val strokeWidth = scope.toPx_0680j_4(1.0f)
                val left = centerX - radius
                val top = centerY - radius
                // Packs x into the high 32 bits and y into the low 32 bits; masking y keeps a
                // negative top from setting the high bits through sign extension.
                val topLeft = (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
                val right = centerX + radius
                val bottom = centerY + radius
                DrawScope.`drawLine_NGM6Ib0$default`(scope, lineColor, topLeft,
                    (right.toRawBits().toLong() shl 32) or (bottom.toRawBits().toLong() and 0xffffffffL),
                    strokeWidth, 0, null, 496)
                // The second line runs from the bottom-left corner to the top-right corner,
                // crossing the first line at the center.
                DrawScope.`drawLine_NGM6Ib0$default`(scope, lineColor,
                    (bottom.toRawBits().toLong() and 0xffffffffL) or (left.toRawBits().toLong() shl 32),
                    (right.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL),
                    strokeWidth, 0, null, 496)
                Unit
            }
            7 -> {
                val scope = p1 as LayoutNodeDrawScope
                // Content is drawn first so the line lies on top of it.
                scope.drawContent()
                val startX = scope.toPx_0680j_4(2.0f)
                val startY = scope.toPx_0680j_4(2.0f)
                val start = (startX.toRawBits().toLong() shl 32) or (startY.toRawBits().toLong() and 0xffffffffL)
                val canvasDrawScope: DrawScope = scope.canvasDrawScope
                // The end point is 2 dp in from the bottom-right corner of the canvas size; at
                // density 1 a 100 by 50 area gives a line from (2, 2) to (98, 48).
                val endX = Float.fromBits((canvasDrawScope.getSize_NH_jbRc() shr 32).toInt()) - scope.toPx_0680j_4(2.0f)
                val endY = Float.fromBits((canvasDrawScope.getSize_NH_jbRc() and 0xffffffffL).toInt()) - scope.toPx_0680j_4(2.0f)
                val end = (endX.toRawBits().toLong() shl 32) or (endY.toRawBits().toLong() and 0xffffffffL)
                val strokeWidth = scope.toPx_0680j_4(2.0f)
                DrawScope.`drawLine_NGM6Ib0$default`(scope, value, start, end, strokeWidth, 0, null, 496)
                Unit
            }
            8 -> {
                val scope = p1 as DrawScope
                // Fills the whole area from the origin, which 0L packs as (0, 0), in the captured
                // color at alpha 0.3, with 28 dp corner radii on both axes.
                val fillColor = Color.`copy_wmQWz5c$default`(value, 0.3f)
                val size = scope.getSize_NH_jbRc()
                val cornerX = scope.toPx_0680j_4(28.0f)
                val cornerY = scope.toPx_0680j_4(28.0f)
                DrawScope.`drawRoundRect_u_Aw5IA$default`(scope, fillColor, 0L, size,
                    (cornerX.toRawBits().toLong() shl 32) or (cornerY.toRawBits().toLong() and 0xffffffffL),
                    null, 0.0f, 240)
                Unit
            }
            9 -> {
                // Rounds a packed float offset to a packed integer offset.
                p1 as Density
                // x comes from the high bits and y from the low bits; roundToInt rounds ties
                // toward positive infinity and throws on NaN, so (1.5, 2.4) becomes (2, 2).
                val x = Float.fromBits((value shr 32).toInt()).roundToInt()
                // y is masked to 32 bits so a negative y does not overwrite x in the high half.
                val packed = (Float.fromBits((value and 0xffffffffL).toInt()).roundToInt().toLong() and 0xffffffffL) or
                    (x.toLong() shl 32)
                IntOffset(packed)
            }
            10 -> {
                // Star outline: 32 vertices alternating between the outer and inner radius.
                val scope = p1 as DrawScope
                val symbolPath: AndroidPath = AndroidPath_androidKt.Path()
                for (i in 0 until 32) {
                    // Even vertices sit at half the smaller dimension and odd ones at 0.38 of it;
                    // for a 100-pixel minimum that gives 50 and 38 from the center.
                    val radius = if (i % 2 == 0) {
                        Size.getMinDimension_impl(scope.getSize_NH_jbRc()) / 2.0f
                    } else {
                        Size.getMinDimension_impl(scope.getSize_NH_jbRc()) * 0.38f
                    }
                    // Each step advances π/16, so the 32 steps cover exactly one full turn without
                    // repeating the start angle.
                    val angle = i * 3.141592653589793 / 16.0
                    val centerX = Float.fromBits((scope.getCenter_F1C5BW0() shr 32).toInt())
                    val x = Math.cos(angle).toFloat() * radius + centerX
                    val centerY = Float.fromBits((scope.getCenter_F1C5BW0() and 0xffffffffL).toInt())
                    val y = radius * Math.sin(angle).toFloat() + centerY
                    // Vertex 0 lies at angle zero, directly right of the center, and starts the
                    // path; close then joins the last vertex back to it.
                    if (i == 0) {
                        symbolPath.moveTo(x, y)
                    } else {
                        symbolPath.lineTo(x, y)
                    }
                }
                symbolPath.close()
                DrawScope.`drawPath_LG529CI$default`(scope, symbolPath, value, 0.0f, null, 60)
                Unit
            }
            else -> {
                // Dims the area around a centered square frame, then outlines the frame.
                val scope = p1 as DrawScope
                // The frame is 82% of the smaller dimension and centered; for 200 by 100 it is 82
                // wide with its top-left corner at (59, 9).
                val iconSize = Math.min(Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()),
                    Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt())) * 0.82f
                val iconLeft = (Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()) - iconSize) / 2.0f
                val iconTop = (Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()) - iconSize) / 2.0f
                val black = Color.Black
                // Top band: full width and iconTop tall, starting at the origin.
                DrawScope.`drawRect_n_J9OG0$default`(scope, Color.`copy_wmQWz5c$default`(black, 0.28f), 0L,
                    (Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()).toRawBits().toLong() shl 32) or
                        (iconTop.toRawBits().toLong() and 0xffffffffL),
                    0.0f, null, 122)
                // Bottom band: starts below the frame at iconTop + iconSize and reuses iconTop as
                // its height, which fills the remainder because the frame is centered (100 − 91 =
                // 9 in the example).
                DrawScope.`drawRect_n_J9OG0$default`(scope, Color.`copy_wmQWz5c$default`(black, 0.28f),
                    (0.0f.toRawBits().toLong() shl 32) or ((iconTop + iconSize).toRawBits().toLong() and 0xffffffffL),
                    (Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()).toRawBits().toLong() shl 32) or
                        (iconTop.toRawBits().toLong() and 0xffffffffL),
                    0.0f, null, 120)
                val dimColor = Color.`copy_wmQWz5c$default`(black, 0.28f)
                val zeroBits = 0.0f.toRawBits().toLong()
                // Left band: starts at x 0 level with the frame's top, iconLeft wide and iconSize
                // tall.
                DrawScope.`drawRect_n_J9OG0$default`(scope, dimColor,
                    (iconTop.toRawBits().toLong() and 0xffffffffL) or (zeroBits shl 32),
                    (iconLeft.toRawBits().toLong() shl 32) or (iconSize.toRawBits().toLong() and 0xffffffffL),
                    0.0f, null, 120)
                // Right band: starts at the frame's right edge with width iconLeft, matching the
                // left gap because the frame is centered.
                DrawScope.`drawRect_n_J9OG0$default`(scope, Color.`copy_wmQWz5c$default`(black, 0.28f),
                    ((iconLeft + iconSize).toRawBits().toLong() shl 32) or (iconTop.toRawBits().toLong() and 0xffffffffL),
                    (iconLeft.toRawBits().toLong() shl 32) or (iconSize.toRawBits().toLong() and 0xffffffffL),
                    0.0f, null, 120)
                val frameTopLeft = (iconLeft.toRawBits().toLong() shl 32) or (iconTop.toRawBits().toLong() and 0xffffffffL)
                val frameSize = (iconSize.toRawBits().toLong() shl 32) or (iconSize.toRawBits().toLong() and 0xffffffffL)
                val stroke = Stroke(scope.toPx_0680j_4(2.0f), 0.0f, 0, 0, null, 30)
                // The outline is drawn last, on top of the four bands, with a 2 dp stroke in the
                // captured color.
                DrawScope.`drawRect_n_J9OG0$default`(scope, value, frameTopLeft, frameSize, 0.0f, stroke, 104)
                Unit
            }
        }
    }
}
