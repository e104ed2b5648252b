/*
 * Fills the lazy list of the layout menu settings screen, wrapping each entry in a
 * ComposableLambdaImpl. The order of the calls is the order on screen. The rows come from one
 * items call that uses LayoutMenuItemsIndexedDefinition for each index. That call shares the drag
 * state, the shown list and the scheme lists across all rows, so a change to any of them affects
 * every row.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.melrorio.xime.ui.keyboard.ContinuationCallback
import com.melrorio.xime.CustomLayoutActivityLambda18
import com.melrorio.xime.rime.RimeConfigHelperLambda17
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.ui.caption.CaptionScreenLambda69
import com.melrorio.xime.ui.menubar.DragOrderState

class LayoutMenuManagementLambda13(
    val items: ArrayList<InputLayout>,
    val headerEntries: List<Any?>,
    val language: InputLanguage,
    val headerState: MutableState<Any?>,
    val shown: List<InputLayout>,
    val group: ArrayList<SchemaInfo>,
    val drag: DragOrderState,
    val all: List<SchemaInfo>,
    val context: Context,
    val layouts: ArrayList<InputLayout>,
    val firstFooterState: MutableState<Any?>,
    val secondFooterState: MutableState<Any?>,
    val captionContent: ComposableLambdaImpl,
) : (LazyListIntervalContent) -> Unit {
    override fun invoke(content: LazyListIntervalContent) {
        // 头部一项、每个布局一行、尾部两项
        val lambda1 = RimeConfigHelperLambda17(headerEntries, language, headerState, 17)
        // The header is appended first, so it sits above every layout row.
        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(lambda1, true, -1965237048), 3)
        val lambda2 = OfflineModelCardLambda1(8)
        val size = items.size
        // ContinuationCallback fills the key slot of items and contentType the slot after it, both
        // built over the same items list.
        val callback = ContinuationCallback(lambda2, items, 17)
        val contentType = MarketHubModelDetailItemsLambda(items, 8)
        // items is passed twice, as both the layouts to draw and the rows, so the drag check
        // counts the same list.
        val itemContent = LayoutMenuItemsIndexedDefinition(
            items, shown, group, items, drag, all, language, context, layouts
        )
        content.items(size, callback, contentType, ComposableLambdaImpl(itemContent, true, 2039820996))
        // The two footers are appended after the rows so they follow the last layout.
        val lambda3 = CustomLayoutActivityLambda18(items, context, firstFooterState, secondFooterState, 14)
        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(lambda3, true, 1941895793), 3)
        val lambda4 = CaptionScreenLambda69(captionContent, 4)
        LazyListIntervalContent.`item$default`(content, null, ComposableLambdaImpl(lambda4, true, -2102970224), 3)
    }
}
