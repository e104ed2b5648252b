/*
 * Auto-scrolls the language menu while the pointer rests in the top or bottom edge band of the
 * viewport, and recomputes the selected schema after each step. It reads the pointer, viewport and
 * arming state that the gesture code writes. It returns early if the menu is closed, nothing is
 * selected, the pointer is not finite (for example Offset.Unspecified) or the pointer is outside
 * the column, and it stops once a scroll step no longer moves the list.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.melrorio.xime.settings.SchemaInfo
import kotlinx.coroutines.delay

/**
 * 边缘滚动循环：菜单打开且指针位于面板上/下边缘带时，按 scrollStep 连续滚动列表并随之更新选中项；
 * 菜单关闭或列表无法继续滚动时结束。
 */
suspend fun languageEdgeScrollLoop(
    menuOpen: MutableState<Boolean>,
    selectedId: MutableState<String?>,
    pointer: MutableState<Offset>,
    viewport: MutableState<Rect>,
    edgeScrollArmed: MutableState<Boolean>,
    menuSchemas: MutableState<List<SchemaInfo>>,
    scroll: ScrollState,
    edgeSize: Float,
    scrollStep: Float,
    rowHeight: Float,
) {
    val p = pointer.value
    if (!menuOpen.value) return
    if (selectedId.value == null) return
    val x2 = p.x
    val y = p.y
    if (!x2.isFinite() || !y.isFinite()) return
    val vp = viewport.value
    // The horizontal test is half-open: an x equal to vp.right counts as outside.
    if (x2 < vp.left || x2 >= vp.right) return
    if (!edgeScrollArmed.value) {
        // 指针先进入面板中间区域后才启用边缘滚动
        if (y >= vp.top + edgeSize && y <= vp.bottom - edgeSize) {
            edgeScrollArmed.value = true
        }
        return
    }
    // 指针位于上缘带向上滚，位于下缘带向下滚
    var step = scrollStep
    // The direction is fixed once, from the pointer position read at the start. For example, with
    // scrollStep 12 the top band gives -12 and the bottom band gives +12.
    when {
        y < vp.top + edgeSize -> step = -step
        y > vp.bottom - edgeSize -> {}
        else -> return
    }
    while (menuOpen.value) {
        val scrolled = scroll.scrollBy(step)
        // scrollBy returns the distance it actually scrolled, so 0 means the list has reached that
        // end.
        if (scrolled == 0f) return
        // The selection is recomputed from the current pointer and scroll offset, because the rows
        // under a still finger change as the list moves.
        selectedId.value = languageMenuSelection(
            menuSchemas.value,
            pointer.value,
            viewport.value,
            scroll.value,
            rowHeight,
            selectedId.value,
        )
        delay(30)
    }
}
