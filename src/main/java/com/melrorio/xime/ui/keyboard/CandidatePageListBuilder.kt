/*
 * Fills a lazy list with the candidate page. It adds one item per string in list, keyed and typed
 * by helpers built over that list and drawn by CandidatePageListItemContent. After those it may
 * add a single trailing item for association candidates.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.melrorio.xime.ui.keyboard.ContinuationCallback
import com.melrorio.xime.ui.settings.AboutScreenLicensesItems

class CandidatePageListBuilder(
    val index: Int,
    val minWidth: Long,
    val callbacks: CandidatePageCallbacks,
    val state: CandidatePageState,
    val list: List<String>,
    val selected: Boolean,
    ) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(content: LazyListIntervalContent) {
        content.items(
            count = list.size,
            key = ContinuationCallback(CandidatePageListKeyLambda(0), list, 9),
            contentType = AboutScreenLicensesItems(9, list),
            itemContent = ComposableLambdaImpl(
                CandidatePageListItemContent(index, minWidth, callbacks, state, list, selected),
                true,
                2039820996
            )
        )
        // The association item goes after all candidate items and only when state holds some. If
        // list is empty but associations are not, it is the only item.
        if (state.associationCandidates.isNotEmpty()) {
            content.item(
                contentType = null,
                content = ComposableLambdaImpl(
                    AssociationCandidatesItemContent(list, minWidth, state, callbacks, index),
                    true,
                    67927823
                )
            )
        }
    }
}
