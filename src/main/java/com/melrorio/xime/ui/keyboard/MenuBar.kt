@file:JvmName("MenuBarKt")

package com.melrorio.xime.ui.keyboard

import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.settings.SchemaSwitch

/** Colours and modes the menu page draws with. */
data class MenuBarState(
    val isDarkTheme: Boolean,
    val darkMode: Int,
    val textColor: Color,
    val iconColor: Color,
    val accentColor: Color,
    val isFloatingMode: Boolean,
    val schemaSwitches: List<SchemaSwitch>,
    val isAsciiMode: Boolean,
) {
    /** The background of one menu button: the text colour faintly over the page. */
    val keyBgColor: Color get() = textColor.copy(alpha = if (isDarkTheme) 0.12f else 0.07f)
}

/**
 * One button of the menu page: a label, what a tap does, and either an [icon] or the toolbar
 * [item] whose picture it shows. [selected] is null for a button that is no switch.
 */
data class MenuItem(
    val label: String,
    val onClick: () -> Unit,
    val icon: ImageVector? = null,
    val onLongClick: (() -> Unit)? = null,
    val selected: Boolean? = null,
    val item: ToolbarButtonItem? = null,
    val currentState: String? = null,
    val hidden: Boolean = false,
    val id: String = item?.id ?: label,
)

/** The menu button a toolbar action becomes on the menu page. */
fun ToolbarAction.toMenuItem(): MenuItem = MenuItem(
    label = stateLabel(item, active),
    onClick = onClick,
    onLongClick = onLongClick,
    selected = active,
    item = item,
)

/**
 * The menu page: every action of the menu ([items], in their order) and then [moreItems], each a
 * button with its picture and label, in pages of one or two rows that a swipe turns
 * ([KeyboardPanelGrid]).
 */
@Composable
fun MenuBar(
    state: MenuBarState,
    items: List<ToolbarAction>,
    modifier: Modifier = Modifier,
    moreItems: List<MenuItem> = emptyList(),
) {
    val all = items.map { it.toMenuItem() } + moreItems
    KeyboardPanelGrid(
        all,
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE,
        state.textColor,
        modifier.padding(8.dp).testTag("menu-bar"),
    ) { item, cell ->
        MenuItemButton(
            item, state.keyBgColor, if (item.selected == true) state.accentColor else state.textColor,
            cell.testTag("menu-item:" + item.id), item.selected == true,
        )
    }
}

/** An entry of a panel's paged grid: a menu page button. */
typealias KeyboardPanelActionEntry = MenuItem

/** One menu button; a hidden one is drawn faint. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MenuItemButton(
    item: MenuItem,
    backgroundColor: Color,
    contentColor: Color,
    modifier: Modifier = Modifier,
    active: Boolean = false,
) {
    Column(
        modifier
            .aspectRatio(1.1f)
            .graphicsLayer { alpha = if (item.hidden) 0.58f else 1.0f }
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor)
            .combinedClickable(onLongClick = item.onLongClick, onClick = item.onClick)
            .semantics {
                item.currentState?.let { stateDescription = it }
                item.selected?.let { selected = it }
            }
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        val toolbarItem = item.item
        when {
            item.icon != null -> Icon(item.icon, null, Modifier.size(24.dp), tint = contentColor)
            toolbarItem != null -> ToolbarButtonIcon(toolbarItem, contentColor, Modifier.size(24.dp), active = active)
        }
        Spacer(Modifier.height(4.dp))
        Text(
            item.label, Modifier.fillMaxWidth(), color = contentColor, fontSize = 11.sp, maxLines = 1,
            overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center,
        )
    }
}

/**
 * The press menu of a toolbar button, shown over the bar while the finger that opened it is
 * down: its title, then one row an option (the one chosen now marked, the one under the finger
 * lit). Each row's place on the screen goes into [state] for the finger's hit test.
 */
@Composable
fun ToolbarPressMenuPopup(state: ToolbarPressMenuState) {
    val options = state.options
    if (!state.open || options == null) return
    val rows = remember(state) { ToolbarPressMenuCallback(state) }
    Popup(alignment = Alignment.BottomCenter, properties = PopupProperties(focusable = false)) {
        Column(
            Modifier.widthIn(min = 120.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surface)
                .padding(vertical = 4.dp).testTag("toolbar-press-menu"),
        ) {
            Text(options.title, Modifier.padding(horizontal = 12.dp, vertical = 4.dp), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            options.options.forEachIndexed { index, option ->
                Text(
                    (if (option == options.selected) "✓ " else "") + (options.labels[option] ?: option),
                    Modifier.fillMaxWidth()
                        .onGloballyPositioned { rows.putRect(index, Rect(it.localToScreen(Offset.Zero), it.size.toSize())) }
                        .background(if (state.highlighted == index) MaterialTheme.colorScheme.primary.copy(alpha = 0.2f) else Color.Transparent)
                        .padding(horizontal = 12.dp, vertical = 8.dp).testTag("toolbar-press-option:$option"),
                    color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, maxLines = 1,
                )
            }
        }
    }
}
