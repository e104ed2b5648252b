/*
 * Five unrelated one-argument callbacks share this class, and classId selects which one runs;
 * first, second and fourth hold each branch's captured objects in different roles, and third is a
 * float used by every branch. Branch 0 paints a keyboard backdrop image into a DrawScope, with
 * optional motion and a cross-fade, or a solid fill when there is no image. Branch 1 fills a
 * LazyListScope. Branch 2 turns a tap on the preedit text into a raw offset for a stored move
 * callback. Branch 3 paints a swipe bubble. The last branch writes float state. Every branch
 * returns Unit.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.TextLayoutResult
import com.melrorio.xime.rime.PinyinEditDisplay
import com.melrorio.xime.ui.settings.LicensesItems
import com.melrorio.xime.ui.theme.SharedKeyboardBackdrop
import kotlin.jvm.internal.Ref

class CandidateBarLambda129 private constructor(
    @JvmField val classId: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Float,
    @JvmField val fourth: Any?,
) : (Any?) -> Any? {

    /**
     * Builds the default branch (classId 4): ref goes to first, state1 to second and state to
     * fourth, so the argument order differs from the field order and must not be swapped.
     */
    constructor(f: Float, ref: Ref.FloatRef, state: MutableState<*>, state1: MutableState<*>) :
        this(4, ref, state1, f, state)

    /**
     * Builds branch 2, storing the PinyinEditDisplay in first, the move-callback state in second
     * and the text-layout state in fourth.
     */
    constructor(state: MutableState<*>, display: PinyinEditDisplay, f: Float, state1: MutableState<*>) :
        this(2, display, state1, f, state)

    constructor(first: Any?, second: Any?, f: Float, state: MutableState<*>, classId: Int) :
        this(classId, first, second, f, state)

    /**
     * Builds branch 1, storing the candidate list in first, the visuals in second and the
     * callbacks in fourth.
     */
    constructor(list: List<*>, visuals: CandidateBarVisuals, callbacks: CandidateBarCallbacks, f: Float) :
        this(1, list, visuals, f, callbacks)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // In branch 0 this float is the draw alpha, in 1 it is passed to the item content, in 2 it
        // goes to tap snapping, in 3 it is the bubble scale, and otherwise it is the stored value.
        val f = third
        when (classId) {
            0 -> {
                val guideBackdrop = first as SharedKeyboardBackdrop?
                val permissionBg = second as Color
                val rememberedGuideRootOrigin = fourth as MutableState<Offset>
                val scope = p1 as DrawScope
                val backdropImage = guideBackdrop?.image
                // Falls back to a flat fill when there is no backdrop, no decoded image, or a zero
                // or negative frame size, such as a width of 0.
                if (guideBackdrop == null || backdropImage == null ||
                    guideBackdrop.frame.size.width <= 0 || guideBackdrop.frame.size.height <= 0
                ) {
                    // copy(alpha = 1f) makes the colour opaque, so the only transparency comes
                    // from f.
                    scope.drawRect(color = permissionBg.copy(alpha = 1f), alpha = f)
                    return Unit
                }
                val frame = guideBackdrop.frame
                // The frame origin is expressed relative to the remembered root origin. For
                // example, an origin of (100, 300) with a remembered origin of (0, 250) draws at
                // (100, 50).
                val frameOffset = frame.origin - rememberedGuideRootOrigin.value
                val frameWidth = frame.size.width.toFloat()
                val frameHeight = frame.size.height.toFloat()
                fun DrawScope.drawBackdrop() {
                    translate(frameOffset.x, frameOffset.y) {
                        drawImage(
                            backdropImage,
                            dstSize = frame.size,
                            alpha = f,
                            filterQuality = FilterQuality.Medium,
                        )
                    }
                }
                with(scope) {
                    // Opaque background everywhere outside the backdrop frame
                    clipRect(
                        frameOffset.x,
                        frameOffset.y,
                        frameOffset.x + frameWidth,
                        frameOffset.y + frameHeight,
                        ClipOp.Difference,
                    ) {
                        // ClipOp.Difference limits this fill to the area outside the frame, so it
                        // does not paint under the image.
                        drawRect(color = permissionBg.copy(alpha = 1f), alpha = f)
                    }
                    // With no bounds given, the clip is the whole draw area, so scaled or shifted
                    // copies of the backdrop cannot spill beyond it.
                    clipRect {
                        val transform = guideBackdrop.motion?.transform
                        val rect = Rect(frameOffset, Size(frameWidth, frameHeight))
                        // A missing or identity transform draws the image unmoved and skips the
                        // fade pass as well.
                        if (transform == null || transform.isIdentity()) {
                            drawBackdrop()
                            return@clipRect
                        }
                        val fadeAlpha = transform.fadeAlpha
                        // Shifts are fractions of the frame size: a shiftX of 0.1 on a 200 px
                        // frame moves the image 20 px. Scaling pivots on the frame centre, and the
                        // transform is skipped when all three values are neutral.
                        if (transform.scale != 1f || transform.shiftX != 0f || transform.shiftY != 0f) {
                            // Shift is relative to the frame size, scaling pivots on the frame center
                            withTransform({
                                translate(transform.shiftX * rect.width, rect.height * transform.shiftY)
                                scale(transform.scale, transform.scale, rect.center)
                            }) {
                                drawBackdrop()
                            }
                        } else {
                            drawBackdrop()
                        }
                        val fade = transform.fadeTo
                        // There is nothing to blend when there is no fade target or its alpha is 0
                        // or less.
                        if (fade == null || fadeAlpha <= 0f) {
                            return@clipRect
                        }
                        // Cross-fade towards the target transform on a translucent layer
                        val paint = Paint()
                        // Clamps the alpha, so a fadeAlpha of 1.4 draws the layer fully opaque.
                        paint.alpha = fadeAlpha.coerceIn(0f, 1f)
                        // The layer covers the whole draw area, and its paint alpha is applied
                        // once to everything drawn inside it.
                        drawContext.canvas.saveLayer(size.toRect(), paint)
                        try {
                            if (fade.scale != 1f || fade.shiftX != 0f || fade.shiftY != 0f) {
                                withTransform({
                                    translate(rect.width * fade.shiftX, rect.height * fade.shiftY)
                                    scale(fade.scale, fade.scale, rect.center)
                                }) {
                                    drawBackdrop()
                                }
                            } else {
                                drawBackdrop()
                            }
                        } finally {
                            // The restore sits in a finally block so the saved layer is always
                            // balanced, even if drawing throws.
                            drawContext.canvas.restore()
                        }
                    }
                }
            }
            1 -> {
                val displayed = first as List<*>
                val cfg = second as CandidateBarVisuals
                val cbs = fourth as CandidateBarCallbacks
                val content = p1 as LazyListScope
                val itemCount = displayed.size
                val contentType = LicensesItems(6, displayed)
                val itemContent = ClipboardPreviewItemContent(displayed, cfg, cbs, f)
                // Passing null as the key gives position-based keys, and the item count is the
                // list size read once above.
                content.items(
                    itemCount,
                    null,
                    contentType,
                    composableLambdaInstance(2039820996, true, itemContent),
                )
            }
            2 -> {
                val display = first as PinyinEditDisplay
                val preeditLayout = fourth as MutableState<TextLayoutResult?>
                val onMoveRequest = second as MutableState<(Int) -> Unit>
                val offset = p1 as Offset
                val layout = preeditLayout.value
                // Taps that arrive before the preedit text has been laid out are ignored.
                if (layout != null) {
                    // The tap offset is snapped against the layout, mapped through
                    // display.rawOffset, and then passed to the current move callback.
                    onMoveRequest.value(
                        display.rawOffset(snapPreeditTap(layout, offset, f, ShiftKeyIconsLambda0(20))),
                    )
                }
            }
            3 -> {
                val applyToApex = first as (BubbleDrawData) -> BubbleDrawData
                val base = second as BubbleDrawData
                val pointerShift = fourth as MutableFloatState
                val scope = p1 as DrawScope
                // Shortens the pointer by the shift and clamps it at zero: a base of 12 with a
                // shift of 15 gives 0.
                val pointerHeight = base.pointerHeightPx - pointerShift.floatValue
                val pointerHeightPx = if (pointerHeight < 0f) {
                    0f
                } else {
                    pointerHeight
                }
                // Scales both axes by f before applyToApex adjusts the data.
                val data = applyToApex(base.copy(scaleX = f, scaleY = f, pointerHeightPx = pointerHeightPx))
                // Paints on the platform canvas that backs the DrawScope.
                paintSwipeBubble(scope.drawContext.canvas.nativeCanvas, data)
            }
            else -> {
                val staggerRef = first as Ref.FloatRef
                val valueState = fourth as MutableState<Float>
                val staggerState = second as MutableState<Float>
                valueState.value = f
                // Stores the negated stagger value, so a stagger of 8 sets the ref to -8.
                staggerRef.element = -staggerState.value
            }
        }
        return Unit
    }
}
