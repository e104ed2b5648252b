/*
 * Lays out a single pager page as a fixed grid of equal-weight rows, each split into equal-weight
 * cells, with 8 dp gaps in both directions. Items are taken from this page's list in row-major
 * order. Any slot past the end of the list gets a Spacer, so a short last page keeps the same cell
 * sizes as a full page.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One pager page: [rows] rows of [columns] cells, empty cells filled with spacers. */
@Composable
internal fun KeyboardPanelGridPage(
    pages: List<List<KeyboardPanelActionEntry>>,
    page: Int,
    rows: Int,
    columns: Int,
    itemContent: @Composable (KeyboardPanelActionEntry, Modifier) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        repeat(rows) { row ->
            Row(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                repeat(columns) { column ->
                    val weightedModifier = Modifier.weight(1f).fillMaxHeight()
                    // Row-major index, for example with 4 columns, row 1 and column 2 give item 6.
                    // getOrNull returns null past the end of a partial page, and page must be a
                    // valid index into pages.
                    val item = pages[page].getOrNull(row * columns + column)
                    if (item == null) {
                        Spacer(modifier = weightedModifier)
                    } else {
                        itemContent(item, weightedModifier)
                    }
                }
            }
        }
    }
}
