/*
 * Fills pager page p2 with the category at that index of $categories. The category's content is
 * placed inside a BoxWithConstraints that fills the page, with 4dp of horizontal padding. The
 * inner content is a remembered composable lambda built from MarketHubCategoryContent. That object
 * receives the category together with every callback, colour, clipboard manager, context,
 * panel-coordinate holder and tone-picker state held here. Only p2's change state is examined, so
 * the page recomposes its content when its index differs or the force bit is set.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.data.EmojiCategory
import com.melrorio.xime.ui.settings.MarketHubCategoryContent

class EmojiCategoryPage(
    val `$categories`: List<EmojiCategory>,
    val `$onEmojiSelect`: (String) -> Unit,
    val `$clipboardManager`: ClipboardManager,
    val `$context`: Context,
    val `$onImageEmojiSelect`: ((String) -> Unit)?,
    val `$textColor`: Color,
    val `$accentColor`: Color,
    val `$onEmojiUsed`: (String) -> Unit,
    val `$panelCoords`: Array<LayoutCoordinates?>,
    val `$onHapticFeedback`: (() -> Unit)?,
    val `$tonePicker`: MutableState<SkinTonePicker?>,
) : (PagerScopeImpl, Int, Composer, Int) -> Unit {
    override fun invoke(p1: PagerScopeImpl, p2: Int, p3: Composer, p4: Int) {
        var `$dirty` = p4
        // The pager scope p1 is not checked; only p2's slot in bits 4–6 is filled in, with 32 for
        // changed and 16 for same.
        if (p4 and 0x30 == 0) {
            `$dirty` = `$dirty` or (if ((p3 as GapComposer).changed(p2)) 32 else 16)
        }
        val composer = p3 as GapComposer
        if (composer.shouldExecute(`$dirty` and 1, `$dirty` and 0x91 != 144)) {
            // p2 has to be a valid index into $categories, so the pager must not report more pages
            // than there are categories.
            val category = `$categories`[p2]
            BoxWithConstraints(
                Modifier.fillMaxSize(1.0f).padding(horizontal = 4.dp),
                null,
                rememberComposableLambda(
                    2135452398,
                    MarketHubCategoryContent(
                        category,
                        `$onEmojiSelect`,
                        `$clipboardManager`,
                        `$context`,
                        `$onImageEmojiSelect`,
                        `$textColor`,
                        `$accentColor`,
                        `$onEmojiUsed`,
                        `$panelCoords`,
                        `$onHapticFeedback`,
                        `$tonePicker`,
                    ),
                    composer,
                ),
                composer,
                3078,
                6,
            )
        } else {
            // When nothing has changed, the previous page content is kept as is.
            composer.skipToGroupEnd()
        }
    }
}
