/*
 * Implements (LazyListScope) -> Unit, so it can be passed directly as lazy list content, and it
 * forwards its constructor values unchanged to every item.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.graphics.Color

import com.melrorio.xime.keyboard.ToolbarButtonItem

/**
 * 工具栏自定义列表的内容：先是工具栏分组标题，其后按 id 顺序排列各项。
 */
class ToolbarCustomizeListContent(
    private val menuCount: Int,
    private val keyTextColor: Color,
    private val rowColor: Color,
    private val accentColor: Color,
    private val dragOrder: DragOrderState,
    private val itemById: LinkedHashMap<String, ToolbarButtonItem>,
    private val ids: List<String>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Comes before ids, so it always leads the list.
        scope.item(key = "#toolbar") {
            ToolbarSectionHeader(keyTextColor)
        }
        // Each id is its own key, so ids must be unique and must not repeat "#toolbar".
        scope.items(ids, key = { it }) { id ->
            ToolbarCustomizeItemContent(id, dragOrder, itemById, rowColor, accentColor, keyTextColor, menuCount)
        }
    }
}
