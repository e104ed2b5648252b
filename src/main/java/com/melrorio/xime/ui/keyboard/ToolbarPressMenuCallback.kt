/*
 * Stores option row bounds in the shared state's rows, keyed by row number; writing the same key
 * again replaces the old bounds.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Rect

/**
 * 记录长按菜单各选项行的屏幕边界，供拖动选择时命中判断。
 */
class ToolbarPressMenuCallback(private val state: ToolbarPressMenuState) {
    /** 写入第 [key] 行的边界 */
    fun putRect(key: Int, bounds: Rect) {
        state.rows[key] = bounds
    }
}
