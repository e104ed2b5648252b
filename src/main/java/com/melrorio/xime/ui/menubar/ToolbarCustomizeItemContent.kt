/*
 * Draws one entry of the quick-action customization list, chosen by id: two reserved ids draw
 * section headers, and any other id is looked up in itemById and drawn as a button row. Every
 * branch applies dragOrderItem with the shared DragOrderState, and a button row compares
 * dragOrder.dragging with its own id to highlight itself while it is being dragged.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.ui.keyboard.ToolbarButtonIcon

/**
 * 渲染“快捷操作”列表中的单个条目：分组标题，或可拖动排序的按钮行。
 * 未知 id 不显示任何内容。
 */
@Composable
fun LazyItemScope.ToolbarCustomizeItemContent(
    id: String,
    dragOrder: DragOrderState,
    itemById: LinkedHashMap<String, ToolbarButtonItem>,
    rowColor: Color,
    accentColor: Color,
    keyTextColor: Color,
    menuCount: Int
) {
    // Headers pass false as the third dragOrderItem argument, while button rows use that
    // argument's default, yet headers still take a slot in the ordered ids.
    when (id) {
        "#menu" -> Box(
            modifier = dragOrderItem(dragOrder, id, false),
            contentAlignment = Alignment.TopStart
        ) {
            // With menuCount 9 the subtitle says there are 9 items and that more than 8 are split
            // into pages; at 8 or fewer it only says the menu appears when opened from the
            // toolbar's right side.
            SectionHeader("菜单", if (menuCount > 8) "共 $menuCount 项，超过 8 项会分页" else "点开工具栏右侧菜单时显示", keyTextColor)
        }
        "#unused" -> Box(
            modifier = dragOrderItem(dragOrder, id, false),
            contentAlignment = Alignment.TopStart
        ) {
            SectionHeader("不使用", "“设置”必须保留在工具栏或菜单中", keyTextColor)
        }
        else -> itemById[id]?.let { item ->
            val active = dragOrder.dragging == id
            // Clip comes before background, so the RectangleShape fill is cut to the 12dp corners,
            // and padding comes after border, so the content sits inside the border.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(dragOrderItem(dragOrder, id))
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (active) lerp(rowColor, accentColor, 0.2f) else rowColor, RectangleShape)
                    .border(if (active) 2.dp else 0.dp, if (active) accentColor else Color.Transparent, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .testTag("quick-action:$id"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ToolbarButtonIcon(item, keyTextColor.copy(alpha = 0.8f), Modifier.size(22.dp))
                Spacer(Modifier.width(12.dp))
                // weight(1f) takes the leftover width and pushes the drag handle to the end of the
                // row.
                Text(item.label, Modifier.weight(1f), color = keyTextColor, fontSize = 15.sp)
                Icon(Icons.Default.DragIndicator, "长按拖动${item.label}", Modifier.size(20.dp), tint = keyTextColor.copy(alpha = 0.45f))
            }
        }
    }
}
