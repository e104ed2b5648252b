/*
 * Renders one entry of the candidate bar's association list, as an object the lazy list calls with
 * each item index. Number labels appear only when numbering is on and the state is
 * AssociationOnly, and the highlight follows that state's highlightIndex. A tap goes through
 * CandidateBarItemAction kind 2 to the association callback. Comments are read from
 * displayComments at the same index.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp

/**
 * items and displayComments are read with the same index. items must hold every index the list
 * passes in, while displayComments may be shorter and then yields an empty comment.
 */
internal class CandidateBarAssociationItemContent(
    private val items: List<String>,
    private val state: CandidateBarState,
    private val showNumberLabels: Boolean,
    private val protectedVisuals: CandidateBarVisuals,
    private val showComments: Boolean,
    private val displayComments: List<String>,
    private val candidateTextSize: Int,
    private val showDividers: Boolean,
    private val itemDividerColor: Color,
    private val callbacks: CandidateBarCallbacks,
    private val candidateFontFamily: androidx.compose.ui.text.font.FontFamily,
    private val commentFontFamily: androidx.compose.ui.text.font.FontFamily,
    private val candidateItemPadding: Float,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // This throws if index is not below items.size.
        val candidate = items[index]
        // For any other state this is null, so no number labels are drawn and no item is
        // highlighted, because null never equals an index.
        val associatedState = state as? CandidateBarState.AssociationOnly
        val displayCandidate = candidateNumberedText(candidate, showNumberLabels && associatedState != null, index)
        val visuals = protectedVisuals
        // CandidateItem receives -1 as its index, while the click action and the test tag use the
        // real list index. remember keeps one action object until callbacks or index change.
        CandidateItem(
            candidate = displayCandidate,
            index = -1,
            onClick = remember(callbacks, index) { CandidateBarItemAction(callbacks, index, 2) },
            textColor = visuals.textColor,
            comment = if (showComments) displayComments.getOrElse(index) { "" } else "",
            isHighlight = associatedState?.highlightIndex == index,
            accentColor = visuals.accentColor,
            selectedTextColor = visuals.selectedTextColor,
            textShadow = visuals.textShadow,
            opaqueComments = visuals.opaqueComments,
            horizontalPadding = candidateItemPadding,
            fontSize = candidateTextSize.sp,
            candidateFontFamily = candidateFontFamily,
            commentFontFamily = commentFontFamily,
            modifier = Modifier
                .testTag("bar-association:$index")
                .then(
                    if (showDividers && index > 0) {
                        // Only items after the first get a divider, so lines fall between
                        // neighbours and never before the first entry.
                        Modifier.drawBehind(candidateDividerDrawer(candidateTextSize.sp, itemDividerColor, 4f))
                    } else Modifier
                ),
        )
    }
}
