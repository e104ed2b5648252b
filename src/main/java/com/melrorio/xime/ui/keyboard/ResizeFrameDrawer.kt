/*
 * Draws the resize frame over a keyboard rect in one pass: a halo band along the shape outline,
 * capsule handles on the edges or on divider lines, four corner brackets and, while dragging,
 * positioning corners 8dp outside the rect. Everything except the positioning corners is clipped
 * to the outline, so a handle centred on an edge shows only its inner half. Handle and bracket
 * sizes scale with emphasis(handleState, handle), and dragging removes the bottom handle and
 * rounds the brackets. Nothing is drawn while isResizing is true or hidden is set.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

private class ResizeFrameDrawer(
    private val hidden: Boolean,
    private val style: ResizeFrameStyle,
    private val rect: ResizeRect,
    private val shape: Shape,
    private val bottomActive: Boolean,
    private val topActive: Boolean,
    private val color: Color,
    private val showCorners: Boolean,
    private val isResizing: MutableState<Boolean>,
    private val dragging: MutableState<Boolean>,
    private val bottomY: Float,
    private val dividerWidth: Float,
    private val dividerX1: Float,
    private val dividerX2: Float,
    private val handleState: MutableState<Map<ResizeHandle, Float>>,
) : (DrawScope) -> Unit {
        override fun invoke(scope: DrawScope) {
            // This early exit also skips the positioning corners drawn at the end.
            if (isResizing.value || hidden) return
            with(scope) {
                val stroke = style.strokeDp.dp.toPx()
                val thickness = style.handleThicknessDp.dp.toPx()
                val bracketStroke = style.bracketThicknessDp.dp.toPx()
                val requestedArm = style.cornerLegDp.dp.toPx()
                // Corner legs are capped at a quarter of the shorter side. For example, a 200x100
                // px rect with a 40 px requested leg gets arm = 25 px.
                val arm = requestedArm.coerceAtMost(min(rect.width, rect.height) / 4f)
                val requestedLong = style.handleLengthDp.dp.toPx()
                // Horizontal handles leave 8dp plus one arm clear at each end but never get
                // shorter than the handle thickness. At density 2 with width 200 px and arm 25 px,
                // the limit is 200 - (16 + 25) * 2 = 118 px.
                val maxLongByWidth = (
                    rect.width -
                        (8.dp.toPx() + arm) * 2f
                ).coerceAtLeast(thickness)
                val long = requestedLong.coerceAtMost(maxLongByWidth)
                // The same limit along the height applies to the vertical edge and divider
                // handles.
                val maxLongByHeight = (
                    rect.height -
                        (8.dp.toPx() + arm) * 2f
                ).coerceAtLeast(thickness)
                val longVertical = requestedLong.coerceAtMost(maxLongByHeight)
                // Left and top are rounded, then right and bottom come from the rounded width and
                // height. This is the same pixel snapping DimOutsideRectDrawer uses.
                val left = rect.left.roundToInt().toFloat()
                val top = rect.top.roundToInt().toFloat()
                val right = left + rect.width.roundToInt()
                val bottom = top + rect.height.roundToInt()
                // Each side is kept at least 1 px so createOutline never receives an empty size.
                val outlineSize = Size(
                    width = max(right - left, 1f),
                    height = max(bottom - top, 1f),
                )
                val outline =
                    shape.createOutline(outlineSize, scope.layoutDirection, scope)
                // The outline is created at the origin and moved to (left, top). It serves both as
                // the clip and as the halo path.
                val clipPath = Path().apply {
                    addOutline(outline)
                    translate(Offset(left, top))
                }
                // 角标圆角半径：16dp，且不超过短边的一半
                val cornerRadiusPx = FloatingKeyboardCardShape
                    .let {
                        val r = 16.dp.toPx()
                        // For example, at density 2 the 16dp radius is 32 px, so a frame 50 px
                        // tall gets a radius of 25 px.
                        val maxR = min(outlineSize.width, outlineSize.height) / 2f
                        min(r, maxR)
                    }
                // Brackets bend inward by this radius only while dragging or when that edge is
                // active. Otherwise the radius is 0 and each bracket is a sharp L at the exact
                // corner.
                val radiusBl = if (dragging.value || bottomActive) cornerRadiusPx else 0f
                val radiusTl = if (dragging.value || topActive) cornerRadiusPx else 0f
                with(scope.drawContext) {
                    val saveSize = size
                    canvas.save()
                    try {
                        // The intersect clip confines all frame drawing up to the restore to the
                        // shape interior.
                        canvas.clipPath(clipPath, ClipOp.Intersect)
                        val halo = color.copy(alpha = 0.55f)
                        // The stroke is 2 × stroke wide and centred on the outline, so after the
                        // clip only its inner half, one stroke width, stays visible.
                        drawPath(
                            path = clipPath,
                            color = halo,
                            style = Stroke(width = stroke * 2f),
                        )
                        // Draws one capsule centred on (centreX, centreY). Length and thickness
                        // both scale by the handle's emphasis, and a corner radius of half the
                        // thickness rounds the ends fully. Horizontal capsules use long and
                        // vertical ones use longVertical.
                        fun pill(
                            centreX: Float,
                            centreY: Float,
                            horizontal: Boolean,
                            handle: ResizeHandle,
                        ) {
                            val emphasis = emphasis(handleState, handle)
                            val handleThickness = thickness * emphasis
                            val handleLong = (if (horizontal) long else longVertical) * emphasis
                            val offset = if (horizontal) {
                                Offset(
                                    centreX - handleLong / 2f,
                                    centreY - handleThickness / 2f,
                                )
                            } else {
                                Offset(
                                    centreX - handleThickness / 2f,
                                    centreY - handleLong / 2f,
                                )
                            }
                            drawRoundRect(
                                color = color,
                                topLeft = offset,
                                size = if (horizontal) {
                                    Size(
                                        handleLong,
                                        handleThickness,
                                    )
                                } else {
                                    Size(
                                        handleThickness,
                                        handleLong,
                                    )
                                },
                                cornerRadius = CornerRadius(
                                    handleThickness / 2f,
                                ),
                            )
                        }
                        // 顶部与底部使用同一尺寸
                        pill(
                            centreX = left + outlineSize.width / 2f,
                            centreY = top,
                            horizontal = true,
                            handle = ResizeHandle.TOP,
                        )
                        // The bottom edge capsule appears only when not dragging and bottomY is at
                        // or below the unrounded rect bottom. If bottomY sits higher, the slot
                        // below is drawn at bottomY instead, and while dragging neither is drawn.
                        if (!dragging.value && bottomY >= rect.bottom) {
                            pill(
                                centreX = left + outlineSize.width / 2f,
                                centreY = bottom,
                                horizontal = true,
                                handle = ResizeHandle.BOTTOM,
                            )
                        } else if (!dragging.value) {
                            // 底部位置在矩形底边之上时仅绘制预览槽，不绘制实体手柄
                            val emphasis = emphasis(handleState, ResizeHandle.BOTTOM)
                            val preThickness = thickness * emphasis
                            // The slot uses the horizontal long length, so it is the same size the
                            // bottom capsule would be.
                            val preLong = long * emphasis
                            val preX = left + outlineSize.width / 2f - preLong / 2f
                            val preY = bottomY - preThickness / 2f
                            drawRoundRect(
                                color = color,
                                topLeft = Offset(preX, preY),
                                size = Size(preLong, preThickness),
                                cornerRadius = CornerRadius(preThickness / 2f),
                            )
                        }
                        // 有分隔线时在每条分隔线上绘制竖线和竖向手柄，否则绘制左右边中点手柄
                        if (dividerWidth > 0f) {
                            // Each divider gets a full-height line and a vertical capsule centred
                            // on rect.centerY. These capsules use the plain thickness and
                            // longVertical without emphasis, and they replace the left and right
                            // edge handles.
                            listOf(dividerX1, dividerX2).forEach { dividerX ->
                                drawLine(
                                    color = color,
                                    start = Offset(dividerX, top),
                                    end = Offset(dividerX, bottom),
                                    strokeWidth = stroke,
                                )
                                val halfThickness = thickness / 2f
                                drawRoundRect(
                                    color = color,
                                    topLeft = Offset(dividerX - halfThickness, rect.centerY - longVertical / 2f),
                                    size = Size(thickness, longVertical),
                                    cornerRadius = CornerRadius(halfThickness),
                                )
                            }
                        } else {
                            // 左右边中点手柄
                            pill(
                                centreX = left,
                                centreY = rect.centerY,
                                horizontal = false,
                                handle = ResizeHandle.LEFT,
                            )
                            pill(
                                centreX = right,
                                centreY = rect.centerY,
                                horizontal = false,
                                handle = ResizeHandle.RIGHT,
                            )
                        }
                        // 绘制4个角标，使用 Stroke 描边
                        fun drawCornerBracket(
                            cornerX: Float,
                            cornerY: Float,
                            horizontalSign: Float,
                            verticalSign: Float,
                            cornerRadius: Float,
                            handle: ResizeHandle,
                        ) {
                            // A bracket becomes fully opaque only when emphasis exceeds 1 by more
                            // than a small tolerance, so values that differ from 1 by rounding
                            // alone keep alpha 0.85. Its stroke width also scales by emphasis.
                            val emphasis = emphasis(handleState, handle)
                            val cornerColor = if (emphasis > 1.001f) {
                                color.copy(alpha = 1.0f)
                            } else {
                                color.copy(alpha = 0.85f)
                            }
                            // The path runs along one leg to an elbow moved inward by cornerRadius
                            // on both axes, then along the other leg. For top-left with radius 10
                            // and arm 25, it goes from (left+25, top+10) to (left+10, top+10) to
                            // (left+10, top+25).
                            val path = Path().apply {
                                moveTo(cornerX + arm * horizontalSign, cornerY + verticalSign * cornerRadius)
                                lineTo(cornerX + horizontalSign * cornerRadius, cornerY + verticalSign * cornerRadius)
                                lineTo(cornerX + horizontalSign * cornerRadius, cornerY + arm * verticalSign)
                            }
                            drawPath(
                                path = path,
                                color = cornerColor,
                                style = Stroke(
                                    width = bracketStroke * emphasis,
                                ),
                            )
                        }
                        // Top brackets take radiusTl and bottom ones radiusBl. The sign pairs
                        // (1,1), (-1,1), (1,-1) and (-1,-1) aim each bracket's legs into the rect
                        // from its corner.
                        drawCornerBracket(
                            cornerX = left,
                            cornerY = top,
                            horizontalSign = 1f,
                            verticalSign = 1f,
                            cornerRadius = radiusTl,
                            handle = ResizeHandle.TOP_LEFT,
                        )
                        drawCornerBracket(
                            cornerX = right,
                            cornerY = top,
                            horizontalSign = -1f,
                            verticalSign = 1f,
                            cornerRadius = radiusTl,
                            handle = ResizeHandle.TOP_RIGHT,
                        )
                        drawCornerBracket(
                            cornerX = left,
                            cornerY = bottom,
                            horizontalSign = 1f,
                            verticalSign = -1f,
                            cornerRadius = radiusBl,
                            handle = ResizeHandle.BOTTOM_LEFT,
                        )
                        drawCornerBracket(
                            cornerX = right,
                            cornerY = bottom,
                            horizontalSign = -1f,
                            verticalSign = -1f,
                            cornerRadius = radiusBl,
                            handle = ResizeHandle.BOTTOM_RIGHT,
                        )
                    } finally {
                        // Restoring in finally removes the outline clip even if drawing throws,
                        // and it puts back the draw context size.
                        canvas.restore()
                        size = saveSize
                    }
                }
                // 拖动时在外扩 8dp 的区域绘制四角定位标记
                if (dragging.value) {
                    // These corners are drawn after the restore because they lie outside the
                    // outline and would otherwise be clipped away. showCorners is passed on as
                    // their visibility.
                    val pad = 8.dp.toPx()
                    val cornerOrigin = Offset(left - pad, top - pad)
                    val cornerSize = Size(
                        outlineSize.width + pad * 2f,
                        outlineSize.height + pad * 2f,
                    )
                    drawPositionCorners(
                        scope = scope,
                        origin = cornerOrigin,
                        size = cornerSize,
                        color = color,
                        alpha = 1f,
                        visible = showCorners,
                    )
                }
            }
        }
    }
