/*
 * Fills a lazy list with one item per symbol followed by a single edit entry keyed "edit", so the
 * edit control always comes after the last symbol.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.melrorio.xime.ui.settings.LazyItemsContentType

class NumberSymbolItemsContent(
    private val symbols: List<String>,
    private val itemHeight: Float,
    private val onSymbolClick: (String) -> Unit,
    private val keyColor: Long,
    private val textColor: Long,
    private val onEdit: Function1<*, *>,
    private val fontSize: Long
) : Function1<LazyListIntervalContent, Unit> {
    override fun invoke(content: LazyListIntervalContent) {
        val contentType = LazyItemsContentType(17, symbols)
        val itemContent = NumberSymbolRailItemContent(symbols, itemHeight, onSymbolClick, keyColor, textColor, onEdit, fontSize)
        // This adds symbols.size items with no keys, and the same list also goes into the content
        // type object. An empty list yields no symbol items, but the edit item below is still
        // added.
        content.items(symbols.size, null, contentType, ComposableLambdaImpl(itemContent, true, 2039820996))
        val editItem = NumberSymbolEditItem(textColor, keyColor, fontSize, onEdit, itemHeight, 0)
        // Passing 0 to NumberSymbolEditItem selects the number rail entry rather than the stroke
        // one.
        LazyListIntervalContent.`item$default`(content, "edit", ComposableLambdaImpl(editItem, true, -272106896), 2)
    }
}
