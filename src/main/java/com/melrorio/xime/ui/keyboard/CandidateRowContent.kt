/*
 * Lays out one row of the expanded panel by emitting a CandidatePageItem per entry in order, with
 * a divider before every entry but the first. Select and long-press actions are remembered per
 * callbacks and entry, and text color comes from state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

/**
 * 展开面板单行内容（条目之间插入分隔线）。
 */
@Composable
private fun CandidateRowContent(
    rowEntries: List<CandidateEntry>,
    dividerColor: Color,
    state: CandidatePageState,
    callbacks: CandidatePageCallbacks,
    showComments: Boolean,
    candidateTextSize: Int
) {
    for ((colIdx, cand) in rowEntries.withIndex()) {
        // Dividers sit only between entries, so 3 entries give 2 dividers, one entry gives none
        // and an empty list emits nothing.
        if (colIdx > 0) FlexRowDivider(dividerColor)
        // callback + entry 不变时复用，不随重组重建
        val handleClick = remember(callbacks, cand) {
            CandidateEntryAction(callbacks, cand, isSelect = true)
        }
        val handleLongClick = remember(callbacks, cand) {
            CandidateEntryAction(callbacks, cand, isSelect = false)
        }
        CandidatePageItem(
            item = cand,
            onCommitText = handleClick,
            textColor = state.textColor,
            modifier = Modifier.testTag("expanded-candidate:${cand.globalIndex}"),
            onCandidateLongPress = handleLongClick,
            showComments = showComments,
            candidateTextSize = candidateTextSize
        )
    }
}
