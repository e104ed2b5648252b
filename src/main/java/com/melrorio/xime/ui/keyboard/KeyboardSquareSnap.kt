package com.melrorio.xime.ui.keyboard

/** 键盘方格吸附参数。 */
internal data class KeyboardSquareSnap(
    val columns: Float,
    val split: Boolean,
    val keypad: Boolean,
    val gapFraction: Float = 0.1f,
    val wideKeys: Boolean = false,
    val rows: Float = 4f,
    /** 候选条缩放倍率；1 为默认。 */
    val candidateZoom: Float = 1f,
) {
    /** 计算给定矩形下按键可见宽度与可见高度之差。 */
    fun capDifference(
        rect: ResizeRect,
        scale: Float,
        topBarHeight: Float,
        displayKeyHeight: Boolean,
        safeInsets: Pair<Float?, Float?>,
    ): Float {
        val widthDp = rect.width / scale
        // The top bar is subtracted in pixels before converting to dp.
        val keyboardHeight = (rect.height - topBarHeight) / scale
        // Candidate bar takes 44 dp times its scale factor and candidateZoom; e.g. factor 1 and
        // zoom 1.5 removes 66 dp.
        val candidate = keyboardHeight - candidateBarScale(widthDp, keyboardHeight) * candidateZoom * 44f
        val padding = 8f
        // 分列时把中间空隙换算成可用宽度中按键所占的比例
        val splitGap = if (split) {
            val edgePadding = maxOf(if (displayKeyHeight) minOf(padding, 4f) else padding, padding)
            // Clamped to 1 so a width narrower than both paddings cannot make the ratio below
            // divide by zero or change sign.
            val totalWidth = (widthDp - edgePadding * 2f).coerceAtLeast(1f)
            ((totalWidth - gapFraction * widthDp) / totalWidth).coerceIn(0.1f, 1f)
        } else {
            1f
        }
        // Wide keys apply only to unsplit layouts.
        val widened = wideKeys && !split
        val visuals = (if (keypad) KeyVisualPolicy.T9 else KeyVisualPolicy.Qwerty)
            .let { if (widened) it.widened() else it }
            .copy(keyGap = 0f)
        val metrics = keyboardGridMetrics(
            visuals = visuals,
            width = widthDp,
            height = candidate,
            columns = columns,
            rows = rows,
            paddingDp = if (widened) 3f else padding,
            splitGapFraction = splitGap,
            displayKeyHeight = displayKeyHeight,
            safeInsets = safeInsets,
        )
        val cellWidth = metrics.cellWidthDp - resolvedVisualGap(metrics.insetX ?: 0f, safeInsets.first)
        val cellHeight = metrics.cellHeightDp - resolvedVisualGap(metrics.insetY ?: 0f, safeInsets.second)
        // Positive when keys are wider than tall, negative when taller; zero means square cells.
        return cellWidth - cellHeight
    }
}

/**
 * Cell metrics of a keyboard [width] x [height] dp of [rows] rows of [columns] keys: [paddingDp] at
 * each side (and the side safe inset of [safeInsets]), the keys keeping [splitGapFraction] of the
 * width; [displayKeyHeight] caps the rows at the [visuals]' tallest cell.
 */
internal fun keyboardGridMetrics(
    visuals: KeyVisualPolicy,
    width: Float,
    height: Float,
    columns: Float,
    rows: Float,
    paddingDp: Float,
    splitGapFraction: Float,
    displayKeyHeight: Boolean,
    safeInsets: Pair<Float?, Float?>,
): KeyVisualMetrics {
    val keysWidth = ((width - 2f * (paddingDp + (safeInsets.first ?: 0f))) * splitGapFraction).coerceAtLeast(0f)
    val rowHeight = ((height - (safeInsets.second ?: 0f)) / rows.coerceAtLeast(1f)).coerceAtLeast(0f)
    val policy = if (displayKeyHeight) visuals else visuals.copy(maxCellHeightDp = Float.MAX_VALUE)
    return keyVisualMetrics(policy, keysWidth, rowHeight, columns)
}

/** The gap seen between two key faces: the inset round each face, at least the [safeInset]. */
internal fun resolvedVisualGap(inset: Float, safeInset: Float?): Float = 2f * maxOf(inset, safeInset ?: 0f)
