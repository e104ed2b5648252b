/*
 * Supplies the lazy-list content for one candidate rail. Invoking it on a LazyListIntervalContent
 * registers one item per string in list. Each item is drawn by a CandidatePageSizedRailItem that
 * receives the captured state, selection, metrics, width bounds, height and callbacks.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.ui.settings.AboutScreenLicensesItems

class CandidateListBuilder(
    val list: List<String>,
    val state: CandidatePageState,
    val selected: Boolean,
    val metrics: T9CandidateMetrics,
    val minWidth: Long,
    val height: Dp,
    val callbacks: CandidatePageCallbacks,
    val maxWidth: Long
): Function1<LazyListIntervalContent, Unit> {
    override fun invoke(content: LazyListIntervalContent) {
        // No key is given, so items are identified by their position. An empty list registers zero
        // items.
        content.items(
            count = list.size,
            key = null,
            contentType = AboutScreenLicensesItems(10, list),
            itemContent = ComposableLambdaImpl(
                CandidatePageSizedRailItem(list, state, selected, metrics, minWidth, list, height, callbacks, maxWidth),
                true,
                2039820996
            )
        )
    }

}
