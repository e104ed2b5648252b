/*
 * Builds the lazy-list content for the sort view: a header row followed by one card row per entry
 * of list. Each row gets the current selection and color scheme, and each card also gets the
 * shared DragOrderState.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme
import com.melrorio.xime.clipboard.ClipboardCard

internal class ClipboardSortedContent(
    val list: ArrayList<ClipboardCard>,
    val sortList: List<String?>,
    val selectedKeys: Set<String?>,
    val onClear: Function0<Unit?>,
    val scheme: ColorScheme,
    val dragState: DragOrderState,
    val color: Long,
    val onSelect: Function1<String?, Unit?>,
    val allKeys: Set<String?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // The fixed key "#sort-header" must differ from every card key, since the header and the
        // cards share one key space.
        listScope.item(key = "#sort-header") {
            ClipboardSortHeader(
                sortList = sortList,
                selectedKeys = selectedKeys,
                onClear = onClear,
                scheme = scheme
            )
        }
        // Rows are keyed by card key, so each keeps its state when the order in list changes;
        // index is the card's current position.
        listScope.items(
            count = list.size,
            key = { index -> list[index].key }
        ) { index ->
            SortedClipboardCard(
                model = list[index],
                index = index,
                selectedKeys = selectedKeys,
                dragState = dragState,
                color = color,
                scheme = scheme,
                onSelect = onSelect,
                orderedKeys = allKeys
            )
        }
    }

}
