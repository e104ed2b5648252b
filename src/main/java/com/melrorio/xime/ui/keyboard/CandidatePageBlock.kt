/*
 * Supplies the candidate page with a LazyList content block and a background draw callback, both
 * as plain function objects usable where lambdas are expected. The block emits one
 * CandidatePageItem per entry, each wired to select and long-press CandidateEntryAction objects.
 * The draw callback checks for a frosted layer sized to the current canvas first, then falls back
 * to a solid color when there is no bitmap, else draws the bitmap.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.theme.BackdropLayer
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.FrostedBackdropPixels
import com.melrorio.xime.ui.theme.coverRect
import com.melrorio.xime.ui.theme.drawBackdropLayer
import kotlin.math.roundToInt

/**
 * 候选 Lazy 列表的 item 块。
 */
private class CandidatePageBlock(
    private val candidates: List<CandidateEntry>,
    private val showComments: Boolean,
    private val callbacks: CandidatePageCallbacks,
    private val textColor: Color,
    private val state: CandidatePageState,
    private val itemHeight: Float
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The index from itemsIndexed is ignored; each item gets itemHeight read as dp, and the
        // text size is taken from state when the block runs.
        scope.itemsIndexed(candidates) { _, entry ->
            CandidatePageItem(
                item = entry,
                onCommitText = CandidateEntryAction(callbacks, entry, isSelect = true),
                textColor = textColor,
                modifier = Modifier.height(itemHeight.dp),
                onCandidateLongPress = CandidateEntryAction(callbacks, entry, isSelect = false),
                showComments = showComments,
                candidateTextSize = state.candidateTextSize
            )
        }
    }
}

/**
 * 候选区背景绘制：优先毛玻璃层，其次背景图（铺满裁切或拉伸），都没有时画纯色。
 * 有 [slot] 时背景不在此绘制。
 */
private class CandidateBackdropDraw(
    private val bitmap: ImageBitmap?,
    private val pixels: FrostedBackdropPixels,
    private val slot: BackgroundImageSlot?,
    private val alpha: Float,
    private val backgroundColor: Color,
    private val cover: Boolean
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // The canvas size is rounded to whole pixels, e.g. 1080.4 x 300.6 becomes 1080 x 301; a
        // null layer means no frosted layer for that size, so the bitmap or color branches decide.
        val layer = pixels.layer(IntSize(scope.size.width.roundToInt(), scope.size.height.roundToInt()))
        if (layer != null) {
            // Once a layer exists the bitmap branches are never reached, so with a slot present
            // nothing at all is drawn.
            if (slot == null) {
                scope.drawBackdropLayer(layer, alpha)
            }
        } else if (bitmap == null) {
            // This fill is not gated by slot, so it is drawn whenever there is neither a layer nor
            // a bitmap, slot or not.
            scope.drawRect(color = backgroundColor, alpha = alpha)
        } else if (slot == null && cover) {
            // The rect comes from the bitmap's own size and the rounded canvas size, then is
            // wrapped in a BackdropLayer so the same drawBackdropLayer path draws it.
            val rect = coverRect(
                IntSize(bitmap.width, bitmap.height),
                IntSize(scope.size.width.roundToInt(), scope.size.height.roundToInt())
            )
            scope.drawBackdropLayer(BackdropLayer(bitmap, rect, null), alpha)
        } else if (slot == null) {
            // The whole bitmap is scaled to the canvas size, so its aspect ratio is not kept.
            scope.drawImage(
                image = bitmap,
                dstSize = IntSize(scope.size.width.roundToInt(), scope.size.height.roundToInt()),
                alpha = alpha,
                filterQuality = FilterQuality.Medium
            )
        }
    }
}
