/*
 * Renders one entry of the clipboard settings list from a ClipboardTab. A Category tab becomes a
 * toggle row whose icon and description are picked by filter ordinal. A Group tab becomes a row
 * with its name, record count and a test tag. Toggling goes through FilterToggleHandler into the
 * store, and the group row gets two ClipboardGroupRowAction handlers, one writing naming and one
 * writing deleting. Every handler built here receives the shared DragOrderState and does nothing
 * while a drag is active.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Email
import androidx.compose.material.icons.twotone.Image
import androidx.compose.material.icons.twotone.Link
import androidx.compose.material.icons.twotone.Phone
import androidx.compose.material.icons.twotone.Place
import androidx.compose.material.icons.twotone.TextFields
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.melrorio.xime.clipboard.ClipboardGroup
import com.melrorio.xime.clipboard.ClipboardGroupState
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardTab
import com.melrorio.xime.ui.i18n.invokeComposable
import com.melrorio.xime.ui.menubar.DragOrderState
import kotlin.jvm.functions.Function2

internal class ClipboardGroupSettingsItemContent(
    private val tab: ClipboardTab,
    private val dragOrder: DragOrderState,
    private val store: ClipboardGroupStore,
    private val state: MutableState<ClipboardGroupState>,
    private val naming: MutableState<ClipboardGroup?>,
    private val deleting: MutableState<ClipboardGroup?>,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        if (p1.shouldExecute(p2 and 3 != 2, p2 and 1)) invokeComposable(p1) {
            val tab = this.tab

            // 判断类型：系统过滤器 vs 用户分组
            if (tab is ClipboardTab.Category) {
                // 系统过滤器的显示
                val filter = tab.filter
                // Ordinal 1 and any ordinal outside 2..6 fall back to the text icon; for example,
                // ordinal 3 yields Place.
                val icon = when (filter.ordinal) {
                    2 -> Icons.TwoTone.Link
                    3 -> Icons.TwoTone.Place
                    4 -> Icons.TwoTone.Phone
                    5 -> Icons.TwoTone.Email
                    6 -> Icons.TwoTone.Image
                    else -> Icons.TwoTone.TextFields
                }
                // Ordinal 0 and any unlisted ordinal get an empty description.
                val description = when (filter.ordinal) {
                    1 -> "所有文字记录"
                    2 -> "含网址的记录"
                    3 -> "含地址的记录"
                    4 -> "含电话号码的记录"
                    5 -> "含邮箱的记录"
                    6 -> "复制的图片和最近截图"
                    else -> ""
                }
                // The toggle shows as on when the filter is absent from the hidden set. The
                // handler gets the new on/off value and stores its negation as hidden.
                SettingsToggleItem(
                    icon,
                    filter.label,
                    description,
                    filter !in state.value.hidden,
                    FilterToggleHandler(dragOrder, store, tab),
                )
            } else if (tab is ClipboardTab.Group) {
                // 用户分组的显示
                val group = tab.group
                // The count text is the number the state reports for this group id, so 12 records
                // become "12 条". The test tag embeds the id so each row can be found on its own.
                ClipboardGroupRow(
                    group.name,
                    "${state.value.count(group.id)} 条",
                    Modifier.testTag("clipboard-group-row:${group.id}"),
                    ClipboardGroupRowAction(dragOrder, tab, naming, 0),
                    ClipboardGroupRowAction(dragOrder, tab, deleting, 1),
                )
            };
        } else {
            p1.skipToGroupEnd()
        }
    }
}
