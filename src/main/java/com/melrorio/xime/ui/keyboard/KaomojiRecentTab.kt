/*
 * Renders the fixed first tab of the category strip. The tab is selected while the pager's current
 * page is 0, and a click gives optional feedback and scrolls to that page.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Recent emoticon tab, styled like the category tabs.
 */
@Composable
internal fun KaomojiRecentTab(
    pager: PagerState,
    textColor: Color,
    accentColor: Color,
    onCategoryFeedback: (() -> Unit)?,
    scope: CoroutineScope
) {
    ExpressionTab(
        title = "最近",
        selected = pager.currentPage == 0,
        textColor = textColor,
        accentColor = accentColor,
        modifier = Modifier.testTag("kaomoji-recent"),
        onClick = remember(onCategoryFeedback, scope, pager) {
            {
                onCategoryFeedback?.invoke()
                // The scroll runs in the caller's scope so the click returns at once, and the
                // remember keys rebuild the lambda only when one of its captured values changes.
                scope.launch { pager.animateScrollToPage(0) }
            }
        }
    )
}
