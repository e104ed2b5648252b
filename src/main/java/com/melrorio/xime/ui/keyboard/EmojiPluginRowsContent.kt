/*
 * Registers the plugin result rows with a lazy list. It declares one item per inner list of $list.
 * Each item's key and content type come from helper objects built over that same list. Each item's
 * content is an EmojiPluginRowItems that draws row p2. Because the content reads the same list,
 * the lazy list's item count and the row lookups always agree.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.ui.keyboard.ContinuationCallback
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.ui.caption.TurnLambda
import com.melrorio.xime.ui.settings.AboutScreenLicensesItems

class EmojiPluginRowsContent(
    val `$list`: List<List<PluginResultItem>>,
    val `$columns`: Int,
    val `$onImageEmojiSelect`: ((String) -> Unit)?,
    val `$clipboardManager`: ClipboardManager,
    val `$context`: Context,
    val `$onEmojiSelect`: (String) -> Unit,
    val `$itemHeight`: Int,
    val `$backgroundColor`: Color,
    val `$textColor`: Color,
) : (LazyListIntervalContent) -> Unit {
    override fun invoke(p1: LazyListIntervalContent) {
        val keySelector = TurnLambda(17)
        val list = `$list`
        val size = list.size
        // The key lambda and the content-type lambda both capture list, so they answer for the
        // same index space as the item content.
        val key = ContinuationCallback(keySelector, list, 10)
        val contentType = AboutScreenLicensesItems(12, list)
        val itemContent = EmojiPluginRowItems(
            list,
            `$columns`,
            `$onImageEmojiSelect`,
            `$clipboardManager`,
            `$context`,
            `$onEmojiSelect`,
            `$itemHeight`,
            `$backgroundColor`,
            `$textColor`,
        )
        // The row renderer is wrapped in a ComposableLambdaImpl with a fixed key and tracking
        // enabled, and size rows are registered in a single items call.
        p1.items(size, key, contentType, ComposableLambdaImpl(itemContent, true, 802480018))
    }
}
