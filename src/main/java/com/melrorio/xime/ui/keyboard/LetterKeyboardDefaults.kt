/*
 * Immutable value grouping available height, optional spacing, a floating flag and optional size
 * limits.
 */
package com.melrorio.xime.ui.keyboard

data class LetterKeyboardDefaults(
    val availableHeightDp: Int,
    val spacingX: Float?,
    val spacingY: Float?,
    val floating: Boolean,
    val calibratedMaxCellWidthDp: Float?,
    val maximumHeightDp: Int?,
)
