/*
 * Holds, in one data class, the pixel geometry, ARGB colors, typeface, text and long-press state
 * used to draw one key bubble. Instances compare by value and are changed through copy().
 */
package com.melrorio.xime.ui.keyboard

import android.graphics.Typeface

/**
 * displayText may be null. No size or range checks tie selectedLongPressIndex, longPressItems and
 * longPressIconBitmaps together.
 */
data class BubbleDrawData(
    val boxLeft: Float, val boxTop: Float,
    val pathBodyLeft: Float, val pathBodyWidth: Float, val pointerLeftInBox: Float,
    val keyWidthPx: Float,
    val bodyHeightPx: Float, val pointerHeightPx: Float, val cornerRadiusPx: Float,
    val isLeftFlush: Boolean, val isRightFlush: Boolean,
    val bgColor: Int, val textColor: Int, val displayText: String?,
    val isLongPressMode: Boolean,
    val longPressItems: List<Any>, val selectedLongPressIndex: Int,
    val bodyWidth: Float, val textStartX: Float,
    val keyLabelTypeface: android.graphics.Typeface,
    val shadowRadiusPx: Float,
    val textSizePx: Float,
    val selectedFontSizePx: Float,
    val normalFontSizePx: Float,
    val selectedBgRadiusPx: Float,
    val longPressIconBitmaps: List<android.graphics.Bitmap?>,
    /** Accent color as an ARGB int. */
    val accentArgb: Int,
    val gapPx: Float,
    val selectedPosition: Float,
    val reveal: Float,
    val alpha: Float,
)
