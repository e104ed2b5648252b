package com.melrorio.xime.settings

/**
 * Which corner symbols the letter keys show (swipe up, swipe down or both) and whether a number
 * row is shown, which frees the digits from the corners. Each variant keeps its own symbol set
 * under its [id]; [BOTH] is the base set (empty id).
 */
enum class CornerVariant(val id: String, val label: String, val showsUp: Boolean, val showsDown: Boolean, val numberRow: Boolean) {
    BOTH("", "上下都有", true, true, false),
    UP_ONLY("up", "只有上滑", true, false, false),
    DOWN_ONLY("down", "只有下滑", false, true, false),
    BOTH_NUMBER_ROW("nr", "上下都有（数字行）", true, true, true),
    UP_ONLY_NUMBER_ROW("up_nr", "只有上滑（数字行）", true, false, true),
    DOWN_ONLY_NUMBER_ROW("down_nr", "只有下滑（数字行）", false, true, true),
}
