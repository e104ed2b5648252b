/*
 * Draws and handles the select-all row above a section of the clipboard grid.
 * ClipboardSelectAllItem works out which cards belong to the section and whether all of them are
 * already selected, then renders ClipboardSectionSelectAll. A click calls applySectionSelectAll,
 * which adds the section's keys to the selection or removes them, and stores the new all-selected
 * flag.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardBoardContent
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.ui.theme.CyMotion
import kotlinx.coroutines.CoroutineScope

internal class ClipboardSelectAllItem(
    val cards: List<ClipboardCard>,
    val selectedKeys: Set<String?>,
    val fixed: Boolean,
    val content: ClipboardBoardContent,
    val animate: Boolean,
    val scope: CoroutineScope,
    val gridState: LazyStaggeredGridState,
    val allSelectedState: MutableState<Boolean?>,
    val selectionState: MutableState<Set<String?>>
) {
    @Composable
    operator fun invoke(itemScope: LazyStaggeredGridItemScope) {
        // Cards of this section: those whose key membership in selectedKeys matches the section flag
        val fixedCards = cards.filter { selectedKeys.contains(it.key) == fixed }
        // LinkedHashSet keeps card order and drops repeated keys, so the count in the label counts
        // distinct keys.
        val fixedKeys = fixedCards.mapTo(LinkedHashSet<String>()) { it.key }
        // An empty section is never shown as selected; otherwise every section key must be in the
        // current selection, e.g. selection {a, b, c} with section {a, b} gives true.
        val allSelected = fixedKeys.isNotEmpty() && selectionState.value.containsAll(fixedKeys)
        // The label text is chosen by fixed and by whether content.pinned is empty, and always
        // ends with the section's key count.
        ClipboardSectionSelectAll(
            label = "${if (fixed) "全选固定" else if (content.pinned.isEmpty()) "全选" else "全选未固定"} ${fixedKeys.size}",
            selected = allSelected,
            testTag = if (fixed) "clipboard-select-fixed" else "clipboard-select-recent",
            modifier = with(itemScope) {
                Modifier.animateItem(placementSpec = CyMotion.panel(animate))
            },
            onClick = {
                applySectionSelectAll(
                    fixedKeys = fixedKeys,
                    fixed = fixed,
                    wasAllSelected = allSelected,
                    snapshot = content,
                    selectedKeys = selectionState,
                    scope = scope,
                    gridState = gridState,
                    allSelected = allSelectedState
                )
            }
        )
    }

}

/** A section's select-all row: its label and whether all of it is selected. */
@Composable
internal fun ClipboardSectionSelectAll(label: String, selected: Boolean, testTag: String, modifier: Modifier, onClick: () -> Unit) {
    Row(modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 4.dp).testTag(testTag), verticalAlignment = Alignment.CenterVertically) {
        // The checkbox ignores the value it would set and runs the row's click, so both paths
        // toggle the same way.
        Checkbox(checked = selected, onCheckedChange = { onClick() })
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Selects every card of a section ([fixedKeys]), or takes them all out of the selection when they were all selected. */
internal fun applySectionSelectAll(
    fixedKeys: Set<String>,
    fixed: Boolean,
    wasAllSelected: Boolean,
    snapshot: ClipboardBoardContent,
    selectedKeys: MutableState<Set<String?>>,
    scope: CoroutineScope,
    gridState: LazyStaggeredGridState,
    allSelected: MutableState<Boolean?>,
) {
    // Only the section's keys change. E.g. selection {x, a} and section {a, b}: not all selected,
    // so the result is {x, a, b}; a second click removes a and b, leaving {x}. An empty section
    // leaves the set unchanged.
    selectedKeys.value = if (wasAllSelected) selectedKeys.value - fixedKeys else selectedKeys.value + fixedKeys
    // The flag comes from the state before the click, not from the new selection.
    allSelected.value = !wasAllSelected
}
