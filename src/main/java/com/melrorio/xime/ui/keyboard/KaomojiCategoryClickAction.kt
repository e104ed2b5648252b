/*
 * Builds a remembered click callback for a kaomoji category tab that first fires the optional
 * feedback and then animates the pager to that category's page.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Click action of a category tab; category [index] lives on page index + 1.
 */
@Composable
internal fun KaomojiCategoryClickAction(
    onCategoryFeedback: (() -> Unit)?,
    scope: CoroutineScope,
    pager: PagerState,
    index: Int
): () -> Unit {
    return remember(onCategoryFeedback, scope, pager, index) {
        {
            onCategoryFeedback?.invoke()
            // Page 0 belongs to the recent tab, so category 0 is shown on page 1.
            scope.launch { pager.animateScrollToPage(index + 1) }
        }
    }
}
