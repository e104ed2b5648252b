package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem

/**
 * Arranging the toolbar and the menu: one list of the toolbar's buttons, then under "#menu" the
 * menu's, then under "#unused" the rest, rows moved by long press and drag. A finished drag saves
 * the two lists through [onUpdateQuickActions], unless it left the settings button unused.
 */
@Composable
fun ToolbarCustomizeView(
    toolbarButtons: List<String>,
    menuButtons: List<String>,
    pluginButtons: List<ToolbarButtonItem.Plugin>,
    accentColor: Color,
    textColor: Color,
    dividerColor: Color,
    iconColor: Color,
    onUpdateQuickActions: ((QuickActionLayout) -> Unit)?,
    onClose: () -> Unit,
    padding: Dp,
    modifier: Modifier = Modifier,
) {
    val itemById = remember(pluginButtons) {
        LinkedHashMap<String, ToolbarButtonItem>().apply {
            ToolbarButton.entries.forEach { put(it.id, ToolbarButtonItem.Builtin(it)) }
            pluginButtons.forEach { put(it.id, it) }
        }
    }
    val toolbar = toolbarButtons
    val menu = menuButtons
    val unused = itemById.keys.filter { it !in toolbar && it !in menu }
    val ids = toolbar + "#menu" + menu + "#unused" + unused
    val dragOrder = rememberDragOrder(ids) { order ->
        val menuAt = order.indexOf("#menu")
        val unusedAt = order.indexOf("#unused")
        // The menu marker must stay above the unused one, and settings must stay in use.
        if (menuAt in 0 until unusedAt && order.indexOf(QuickActionLayout.PINNED) < unusedAt) {
            onUpdateQuickActions?.invoke(
                QuickActionLayout(order.subList(0, menuAt), order.subList(menuAt + 1, unusedAt)),
            )
        }
    }
    Column(modifier.padding(bottom = padding).testTag("toolbar-customize")) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("工具栏与菜单排列", Modifier.weight(1f), color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Icon(Icons.Default.Close, "关闭", Modifier.clickable(onClick = onClose).padding(4.dp), tint = iconColor)
        }
        LazyColumn(
            Modifier.fillMaxWidth().weight(1f),
            state = dragOrder.list,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            content = ToolbarCustomizeListContent(
                menu.size, textColor, dividerColor.copy(alpha = 0.25f), accentColor, dragOrder, itemById, dragOrder.order,
            ),
        )
    }
}

/** The heading of the list's first part: the buttons on the toolbar. */
@Composable
fun ToolbarSectionHeader(keyTextColor: Color) {
    SectionHeader("工具栏", "显示在候选栏上，长按拖动排列", keyTextColor)
}

/** A part's title with a line about it under it. */
@Composable
fun SectionHeader(title: String, subtitle: String, keyTextColor: Color) {
    Column(Modifier.fillMaxWidth().background(Color.Transparent).padding(top = 8.dp, bottom = 2.dp)) {
        Text(title, color = keyTextColor, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Text(subtitle, color = keyTextColor.copy(alpha = 0.6f), fontSize = 12.sp)
    }
}
