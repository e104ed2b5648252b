/*
 * Collects per-row gap bounds from a split keyboard and turns their shared vertical strip into a
 * hole rectangle and a cutout path. Rows report through reportRow and the bar through
 * reportBarTop, and each real change invokes onChanged. gapX, hole and cutout recompute from the
 * current maps on every call, using the narrowest horizontal overlap across all rows.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.AndroidPath

/** A split row's bounds ([rootBounds]) beside the bounds of its gap. */
class SplitRowSpan(val rootBounds: Rect, val gapBounds: Rect)

class SplitKeyboardGap {
    var onChanged: (() -> Unit)? = null

    /** 各排的边界，按排号为键。 */
    val rows = mutableStateMapOf<Int, Rect>()

    /** 各排自身（整排）的边界，与 [rows] 同在窗口坐标，按排号为键。 */
    val rowBounds = mutableStateMapOf<Int, Rect>()

    /** Each row reported with its own bounds, beside its gap's bounds. */
    val rowSpans: List<SplitRowSpan>
        get() = rows.mapNotNull { (y, gap) -> rowBounds[y]?.let { SplitRowSpan(it, gap) } }

    var areaTop by mutableFloatStateOf(Float.NaN)

    var barTop by mutableFloatStateOf(Float.NaN)

    var exposed by mutableStateOf(true)

    var cornerRadius by mutableFloatStateOf(0f)

    var cornerTop by mutableStateOf(false)

    var cornerBottom by mutableStateOf(false)

    var filled by mutableStateOf(false)

    /** 各排共同的左右缝隙（左取最大、右取最小）；缝宽不足 1 时返回 null。 */
    fun gapX(): Pair<Float, Float>? {
        if (!exposed || rows.isEmpty()) return null
        val left = rows.values.maxOfOrNull { it.left } ?: return null
        val right = rows.values.minOfOrNull { it.right } ?: return null
        if (right - left < 1f) return null
        return left to right
    }

    fun hole(barTopY: Float): Rect? {
        if (!exposed || filled) return null
        val left = rows.values.maxOfOrNull { it.left } ?: return null
        val right = rows.values.minOfOrNull { it.right } ?: return null
        if (right - left < 1f) return null
        var top = rows.values.minOfOrNull { it.top } ?: return null
        // NaN marks an edge that has not been reported, so only a reported areaTop or barTop can
        // raise the top. For example, row tops of 40 and a barTop of 30 give a top of 30.
        if (!areaTop.isNaN()) top = minOf(top, areaTop)
        if (!barTop.isNaN()) top = minOf(top, barTop)
        val bottom = maxOf(rows.values.maxOf { it.bottom }, barTopY)
        return Rect(left, top, right, bottom)
    }

    fun cutout(dpadTop: Float): AndroidPath? {
        val h = hole(dpadTop) ?: return null
        val top = h.top; val bottom = h.bottom
        val radius = cornerRadius
        val roundTop = cornerTop
        val roundBottom = cornerBottom
        val noBar = barTop.isNaN()
        val height = bottom - top
        // 上下圆角之和超过孔高时按比例缩小
        val (rX, rB) = if (radius.isFinite() && radius > 0f && height.isFinite() && height > 0f) {
            // Top corners are rounded only once a bar top has been reported. For example, with
            // radius 10, both ends rounded and a height of 15, the sum of 20 exceeds 15, so the
            // scale is 0.75 and rX and rB both become 7.5.
            val t = if (roundTop && !noBar) radius else 0f
            val b = if (roundBottom) radius else 0f
            val sum = t + b
            val scale = if (sum > height) height / sum else 1f
            (t * scale) to (b * scale)
        } else {
            0f to 0f
        }
        val left = h.left; val right = h.right
        // Every arc curves outward, so the top and bottom edges reach r past the hole's sides and
        // meet the vertical walls in concave fillets.
        return AndroidPath().apply {
            moveTo(left - rX, top)
            lineTo(right + rX, top)
            if (rX > 0f) arcTo(Rect(right, top, right + rX * 2, top + rX * 2), 270f, -90f, false)
            lineTo(right, bottom - rB)
            if (rB > 0f) arcTo(Rect(right, bottom - rB * 2, right + rB * 2, bottom), 180f, -90f, false)
            lineTo(left - rB, bottom)
            if (rB > 0f) arcTo(Rect(left - rB * 2, bottom - rB * 2, left, bottom), 90f, -90f, false)
            lineTo(left, top + rX)
            if (rX > 0f) arcTo(Rect(left - rX * 2, top, left, top + rX * 2), 0f, -90f, false)
            close()
        }
    }

    fun reportBarTop(y: Float?) {
        val v = y ?: Float.NaN
        // NaN never equals itself, so the extra check stops repeated null reports from firing
        // onChanged.
        if (barTop != v && !(barTop.isNaN() && v.isNaN())) { barTop = v; onChanged?.invoke() }
    }

    /** 记录某排的边界；null 或宽高不为正时移除该排。 */
    fun reportRow(y: Int, bounds: Rect?, row: Rect? = null) {
        // Whole-row bounds update without invoking onChanged; only a change in the stored gap
        // bounds does that.
        if (row == null) rowBounds.remove(y) else rowBounds[y] = row
        val valid = bounds?.takeIf { it.right - it.left > 0f && it.bottom - it.top > 0f }
        // Equal bounds return early, so re-reporting a row, or removing one that is already
        // absent, fires nothing.
        if (rows[y] == valid) return
        if (valid == null) rows.remove(y) else rows[y] = valid
        onChanged?.invoke()
    }
}
