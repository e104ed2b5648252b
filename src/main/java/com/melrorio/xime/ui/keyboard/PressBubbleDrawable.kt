/*
 * Computes where a bubble sits in a host view's coordinates, anchored to a Compose layout node,
 * and draws it there. show() stores the data and rotation and calls place(), which maps the anchor
 * into host space, builds a rotate-then-translate matrix, pushes the padded outline back inside
 * the host, and records bounds plus a drawing snapshot. draw() only replays that snapshot through
 * the stored matrix, so place() must run again whenever the anchor or host moves.
 */
package com.melrorio.xime.ui.keyboard

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

class PressBubbleDrawable(
    private val host: View,
    private val composeView: View,
) : Drawable() {

    /**
     * Scratch buffers for getLocationInWindow, reused on every place() call.
     */
    private val location = IntArray(2)
    private val composeLocation = IntArray(2)
    /**
     * Rotation about the anchor, then translation to it, then the clamping shift; draw()
     * concatenates it onto the canvas.
     */
    private val transform = Matrix()
    private val area = RectF()

    var preview: BubbleDrawData? = null
    var rotation = 0f
    var anchor: LayoutCoordinates? = null

    /**
     * Snapshot that draw() paints; null draws nothing and matches empty bounds, and it can differ
     * from preview by a shortened pointer.
     */
    private var drawing: BubbleDrawData? = null
    private var fadeAlpha = 1f

    override fun draw(canvas: Canvas) {
        val preview = drawing ?: return
        val restore = canvas.save()
        try {
            canvas.concat(transform)
            // fadeAlpha < 1 时按比例降低透明度绘制
            val a = fadeAlpha
            paintSwipeBubble(canvas, if (a < 1f) preview.copy(alphaScale = a) else preview)
        } finally {
            canvas.restoreToCount(restore)
        }
    }

    override fun setAlpha(alpha: Int) = Unit
    override fun setColorFilter(colorFilter: ColorFilter?) = Unit
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    fun show(preview: BubbleDrawData?, rotation: Float) {
        // 同内容不重复放置
        if (this.preview == preview && this.rotation == rotation && fadeAlpha == 1f) return
        this.preview = preview
        this.rotation = rotation
        fadeAlpha = 1f
        place()
    }

    fun place() {
        val data = preview
        // 锚点换算到 host 坐标：先取其在 Compose 根中的位置，
        // 再加上 composeView 与 host 的窗口坐标差。
        val anchorInHost = data?.let { anchor }?.let { coords ->
            if (!coords.isAttached) return@let null
            val local = coords.findRootCoordinates().localPositionOf(coords, Offset.Zero)
            composeView.getLocationInWindow(composeLocation)
            host.getLocationInWindow(location)
            Offset(
                local.x + (composeLocation[0] - location[0]),
                local.y + (composeLocation[1] - location[1]),
            )
        }
        if (data == null || anchorInHost == null) {
            drawing = null; setBounds(0, 0, 0, 0); return
        }

        val pointerH = data.pointerHeightPx
        // 外轮廓四周各留出阴影半径
        val e = ceil(data.shadowRadiusPx)
        // 右缘取泡体右缘与键右缘中较远者
        val shapeRight = max(
            data.pathBodyLeft + data.pathBodyWidth,
            data.pointerLeftInBox + data.keyWidthPx,
        )
        // The top already gets e from area.top, so e here pads only the bottom edge.
        val shapeH = data.bodyHeightPx + pointerH + e

        area.set(data.boxLeft - e, data.boxTop - e, data.boxLeft + shapeRight + e, data.boxTop + shapeH)
        transform.setRotate(rotation)
        transform.postTranslate(anchorInHost.x, anchorInHost.y)
        // mapRect turns the rotated outline into its axis-aligned bounding box, which is what gets
        // clamped and used for bounds.
        transform.mapRect(area)

        // 越出 host 的部分平移回可视区内
        val dx = area.left.coerceIn(0f, (host.width - area.width()).coerceAtLeast(0f)) - area.left
        val dy = area.top.coerceIn(0f, (host.height - area.height()).coerceAtLeast(0f)) - area.top
        transform.postTranslate(dx, dy)
        area.offset(dx, dy)

        var path = data
        // 未旋转且被纵向平移时，指针高度按平移量缩短（不小于 0）
        if (rotation == 0f && dy != 0f) {
            // Example: pointer 30 with dy 12 gives 18, while dy -12 gives 42.
            val remainingPointer = (pointerH - dy).coerceAtLeast(0f)
            path = path.copy(pointerHeightPx = remainingPointer)
        }
        drawing = path
        // floor and ceil keep fractional edges inside the integer bounds.
        setBounds(
            floor(area.left).toInt(),
            floor(area.top).toInt(),
            ceil(area.right).toInt(),
            ceil(area.bottom).toInt(),
        )
        invalidateSelf()
    }
}
