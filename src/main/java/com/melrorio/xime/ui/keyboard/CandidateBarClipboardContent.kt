/*
 * Lays out the clipboard strip of the candidate bar as up to two capsules in a row: an optional
 * scrollable capsule of extracted items and a preview capsule holding a paste icon, either an
 * image thumbnail or a scrollable text row, and a button that opens the clipboard. It first
 * measures in pixels how wide each capsule would like to be, then splits the available width
 * between them. It then sizes both capsules with those widths. Taps on items, the image and the
 * trailing button are forwarded to the callbacks object.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.melrorio.xime.clipboard.ClipboardImage

import kotlin.math.max

/**
 * 候选栏剪切板内容：可选的“提取内容”胶囊 + 预览胶囊
 * （剪贴板图标、图片或文本滚动区、打开剪贴板按钮）。
 *
 * 两个胶囊的宽度按可用宽度分配。
 */
@Composable
internal fun BoxWithConstraintsScope.CandidateBarClipboardContent(
    density: Density,
    extractedItems: List<ClipboardItem.Item>,
    image: ClipboardImage?,
    previewItems: List<ClipboardItem.Item>,
    measurer: TextMeasurer,
    style: TextStyle,
    modifier: Modifier,
    visuals: CandidateBarVisuals,
    callbacks: CandidateBarCallbacks,
    gap: Float,
    flags: Int,
) {
    val textPaddingPx = with(density) { 16.dp.roundToPx() }
    // maxWidth comes from the BoxWithConstraintsScope receiver, which is why this composable is an
    // extension on that scope.
    val maxWidthPx = with(density) { maxWidth.roundToPx() }
    // 分组间距（仅有提取内容时才需要）
    val gapPx = if (extractedItems.isEmpty()) 0 else with(density) { CLIPBOARD_CAPSULE_GAP.roundToPx() }
    // 预览胶囊中除内容外的固定宽度（图标、内边距、more 按钮）
    val previewChromePx = with(density) { 82.dp.roundToPx() }
    // This reserve matches the 12dp horizontal padding applied on each side of the extracted
    // capsule below.
    val extractedChromePx = with(density) { 24.dp.roundToPx() }

    val previewContentWidth = if (image != null) {
        // An image preview wants 64dp but is capped at the width left after the preview chrome,
        // and never below 0.
        with(density) { 64.dp.roundToPx() }.coerceAtMost((maxWidthPx - previewChromePx).coerceAtLeast(0))
    } else {
        rowTextWidth(measurer, style, textPaddingPx, previewItems, maxWidthPx)
    }
    val previewNeed = previewChromePx + previewContentWidth

    // extractedNeed stays 0 when there are no extracted items, which selects the preview-only
    // branch below.
    val extractedNeed = if (extractedItems.isEmpty()) {
        0
    } else {
        rowTextWidth(measurer, style, textPaddingPx, extractedItems, maxWidthPx) + extractedChromePx
    }

    // ── 按可用宽度分配两个胶囊 ────────────────────────────────────────
    val (finalExtracted, finalPreview) = if (extractedNeed <= 0) {
        // With no extracted capsule, the preview gets its full need clamped to 0..maxWidth, and no
        // gap is reserved.
        0 to previewNeed.coerceIn(0, maxWidthPx.coerceAtLeast(0))
    } else {
        // Example: maxWidth 400px and gap 8px give 392px; needs of 200px extracted and 300px
        // preview exceed it, so the extracted capsule gets min(200, max(156, 92)) = 156px and the
        // preview min(236, 300) = 236px.
        val availableForContent = (maxWidthPx - gapPx).coerceAtLeast(0)
        if (extractedNeed + previewNeed <= availableForContent) {
            extractedNeed to previewNeed
        } else {
            // 空间不足：提取胶囊最多占可用宽度的 40%，或预览所需之外的剩余宽度（取较大者）
            val finalExt = extractedNeed.coerceAtMost(
                max((availableForContent * 0.4f).toInt(), availableForContent - previewNeed)
            )
            // The extracted share never exceeds availableForContent, so the preview share is never
            // negative. The preview also never grows past its own need, so any spare width stays
            // unused.
            finalExt to (availableForContent - finalExt).coerceAtMost(previewNeed)
        }
    }

    // spacedBy only inserts the gap between children, so a lone preview capsule gets no gap,
    // matching gapPx being 0.
    Row(
        horizontalArrangement = Arrangement.spacedBy(CLIPBOARD_CAPSULE_GAP),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 1. 剪贴板提取内容
        if (extractedItems.isNotEmpty()) {
            // Width is applied before padding, so the 12dp padding is taken out of the fixed width
            // rather than added to it.
            val extractedModifier = modifier
                .width(with(density) { finalExtracted.toDp() })
                .testTag("clipboard-extracted-pill")
                .padding(horizontal = 12.dp)
            LazyRow(
                modifier = extractedModifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                extractedPillContent(extractedItems, visuals, callbacks, gap)
            }
        }

        // 2. 预览胶囊（含尾部 more 按钮）
        val historyModifier = modifier
            .width(with(density) { finalPreview.toDp() })
            .testTag("clipboard-preview-pill")
            .padding(start = 12.dp, end = 4.dp)
        Row(
            modifier = historyModifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.ContentPaste,
                contentDescription = null,
                modifier = Modifier.size(18.dp * LocalCandidateSizeFactor.current),
                tint = visuals.textColor,
            )
            // In both branches weight(1f) lets the content take whatever width remains between the
            // leading icon and the trailing button.
            if (image != null) {
                ClipboardImagePreview(
                    image = image,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    onClick = { callbacks.onClipboardImageClick(image) },
                )
            } else {
                val previewModifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp)
                    .testTag("clipboard-preview-scroll")
                LazyRow(
                    modifier = previewModifier,
                ) {
                    previewPillContent(previewItems, flags, visuals, callbacks, gap)
                }
            }

            // 尾部 more 按钮：打开剪贴板
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .then(if (image != null) Modifier.testTag("clipboard-image-more") else Modifier)
                    .clickable { callbacks.onOpenClipboard(image) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.FormatListBulleted,
                    contentDescription = "\u6253\u5f00\u526a\u8d34\u677f",
                    modifier = Modifier.size(22.dp * LocalCandidateSizeFactor.current),
                    tint = visuals.accentColor,
                )
            }
        }
    }
}

/** 提取内容滚动区：条目之间以分隔线隔开。 */
private fun LazyListScope.extractedPillContent(
    items: List<ClipboardItem.Item>,
    visuals: CandidateBarVisuals,
    callbacks: CandidateBarCallbacks,
    gap: Float,
) {
    itemsIndexed(items) { index, entry ->
        ClipboardTextElement(item = entry, onClick = { callbacks.onClipboardItemClick(entry) })
        // Dividers go only between entries: a single item gets none, and an empty list emits
        // nothing.
        if (index < items.lastIndex) CandidateBarDividerElement(visuals.dividerColor, gap)
    }
}

/** 历史滚动区。 */
private fun LazyListScope.previewPillContent(
    items: List<ClipboardItem.Item>,
    flags: Int,
    visuals: CandidateBarVisuals,
    callbacks: CandidateBarCallbacks,
    gap: Float,
) {
    itemsIndexed(items) { index, entry ->
        ClipboardTextElement(item = entry, flags = flags, onClick = { callbacks.onClipboardItemClick(entry) })
        if (index < items.lastIndex) CandidateBarDividerElement(visuals.dividerColor, gap)
    }
}
