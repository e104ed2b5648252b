/*
 * Renders one category tab by handing ExpressionTab the category name, a selection flag taken from
 * the pager's current page, and the shared click action.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import com.melrorio.xime.data.KaomojiCategory
import kotlinx.coroutines.CoroutineScope

/**
 * Tab of the category at [index]; it is selected while page index + 1 is current.
 */
@Composable
internal fun KaomojiCategoryItem(
    index: Int,
    category: KaomojiCategory,
    pager: PagerState,
    textColor: Color,
    accentColor: Color,
    onCategoryFeedback: (() -> Unit)?,
    scope: CoroutineScope
) {
    // Selection follows currentPage rather than settledPage, so the highlight can change while a
    // scroll is still running; with the offset for the recent page, index 2 is selected on page 3.
    ExpressionTab(
        title = category.name,
        selected = pager.currentPage == index + 1,
        textColor = textColor,
        accentColor = accentColor,
        modifier = Modifier.testTag("kaomoji-category:$index"),
        onClick = KaomojiCategoryClickAction(
            onCategoryFeedback = onCategoryFeedback,
            scope = scope,
            pager = pager,
            index = index
        )
    )
}
