/*
 * Lays out the category strip as a horizontally scrolling row that takes the width left over in
 * its parent Row. The recent tab comes first, then one tab per category. Every tab gets the same
 * pager, scope and feedback callback, so a click on any of them drives the same pager.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.data.KaomojiCategory
import kotlinx.coroutines.CoroutineScope

/**
 * Category tabs row.
 */
@Composable
internal fun RowScope.KaomojiCategoryRow(
    listState: LazyListState,
    items: List<KaomojiCategory>,
    pager: PagerState,
    textColor: Color,
    accentColor: Color,
    onCategoryFeedback: (() -> Unit)?,
    scope: CoroutineScope
) {
    // weight(1f, true) makes the row fill the space left by its siblings in the enclosing Row, and
    // listState lets the caller observe or set the strip's scroll position.
    LazyRow(
        modifier = Modifier.weight(1f, true).testTag("kaomoji-categories"),
        state = listState,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // The recent tab is a separate first item and matches page 0 of the pager.
        item {
            KaomojiRecentTab(
                pager = pager,
                textColor = textColor,
                accentColor = accentColor,
                onCategoryFeedback = onCategoryFeedback,
                scope = scope
            )
        }
        // The index passed on is the position in items, not in the row; KaomojiCategoryItem adds
        // one to it to get the page.
        itemsIndexed(items) { index, category ->
            KaomojiCategoryItem(
                index = index,
                category = category,
                pager = pager,
                textColor = textColor,
                accentColor = accentColor,
                onCategoryFeedback = onCategoryFeedback,
                scope = scope
            )
        }
    }
}
