/*
 * Fills a lazy list scope with items. When firstCount is positive it first adds one item keyed
 * "hidden". It then adds one item per list entry, keyed by T9GlideListLambda and drawn by
 * CaptionMessageItemContent. Both item bodies are wrapped in ComposableLambdaImpl with fixed keys.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl

import com.melrorio.xime.glide.T9GlideListLambda

class CaptionLazyListContent(
    val firstCount: Int,
    val list: ArrayList<Any?>,
    val count: Int,
    val spacing: Float,
    val onFirst: (Any?) -> Unit,
    val onSecond: (Any?) -> Unit
) : (Any?) -> Any? {
    override fun invoke(scope: Any?): Any? {
        val content = scope as LazyListIntervalContent
        // When the hidden item is added, it takes item index 0 and the message items start at
        // index 1.
        if (firstCount > 0) {
            val hiddenItem = CaptionHiddenItemContent(firstCount, 0)
            content.item(key = "hidden", content = ComposableLambdaImpl(hiddenItem, true, 549727369))
        }
        // The item count is the list size read at this moment, so later changes to the list are
        // not seen until the content is rebuilt.
        val size = list.size
        val key = T9GlideListLambda(list, 9)
        val messageItem = CaptionMessageItemContent(list, count, spacing, onFirst, onSecond)
        content.items(
            count = size,
            key = key,
            itemContent = ComposableLambdaImpl(messageItem, true, 265289691)
        )
        return Unit
    }
}
