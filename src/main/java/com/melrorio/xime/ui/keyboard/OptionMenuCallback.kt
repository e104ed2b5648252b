/*
 * Stateless helpers that act only on their arguments: a list insert, a touch x as a whole percent
 * of a width, root-space bounds recording, and focus-index bookkeeping.
 */
package com.melrorio.xime.ui.keyboard

import android.view.MotionEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

/**
 * 几个小回调：列表插入、触点横向百分比文本、控件边界记录与焦点序号维护。
 */
internal class OptionMenuCallback {
    /** 在 [index] 处插入 [elements]，返回列表是否改变 */
    fun addAllAt(list: MutableList<Any?>, index: Int, elements: Collection<Any?>): Boolean = list.addAll(index, elements)

    /** 触点 [i] 的横坐标占 [measuredWidth] 的百分比，截断取整后转为文本 */
    fun percentText(event: MotionEvent, i: Int, measuredWidth: Int): String = (event.getX(i) * 100 / measuredWidth).toInt().toString()

    /** 记录 [item] 在根坐标系下的边界 */
    fun putBounds(positions: MutableMap<Int, Rect>, item: LayoutCoordinates, index: Int) {
        // The clip flag is true, so the box is trimmed to the ancestors' bounds. A repeated index
        // overwrites its earlier entry.
        positions[index] = item.findRootCoordinates().localBoundingBoxOf(item, true)
    }

    /** 获得焦点时记下序号；失去焦点且仍是当前序号时清为 -1 */
    fun updateFocus(editingIndex: MutableIntState, focusState: FocusState, index: Int) {
        if (focusState.isFocused) {
            editingIndex.intValue = index
        } else if (editingIndex.intValue == index) {
            // The equality check stops a late blur from wiping a newer focus. For example, when
            // focus moves from 2 to 5 and 5 gains first, 2 then loses and the index stays 5.
            editingIndex.intValue = -1
        }
    }
}
