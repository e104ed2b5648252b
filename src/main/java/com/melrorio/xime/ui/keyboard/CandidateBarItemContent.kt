/*
 * Renders one regular candidate in the candidate bar for a given lazy-list index. A tap goes
 * through CandidateBarItemAction kind 1 to onCandidateSelect, and a long press is offered only
 * when onCandidateLongPress is set. In the ChineseCandidates state, comments come from that state,
 * and learned marks and corrected readings come from the LocalLearnedCandidates and
 * LocalCorrectedCandidates composition locals. Other states get empty comments and no learned
 * mark.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class CandidateBarItemContent(
    private val items: List<String>,
    private val callbacks: CandidateBarCallbacks,
    private val protectedVisuals: CandidateBarVisuals,
    private val showComments: Boolean,
    private val state: CandidateBarState,
    private val candidateTextSize: Int,
    private val showDividers: Boolean,
    private val itemDividerColor: Color,
    private val candidateFontFamily: androidx.compose.ui.text.font.FontFamily,
    private val commentFontFamily: androidx.compose.ui.text.font.FontFamily,
    private val candidateItemPadding: Float,
) {
    /**
     * The scope parameter is not read, and the item is drawn from index alone.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be below items.size, or this throws.
        val candidate = items[index]
        val visuals = protectedVisuals
        // The first candidate is always highlighted whatever the state. For comments, getOrElse
        // gives "" when the list is shorter than index, and orEmpty covers a missing list or a
        // different state. A corrected reading is looked up by candidate text, and text with no
        // entry gets "".
        CandidateItem(
            candidate = candidate,
            index = index,
            onClick = remember(callbacks, index) { CandidateBarItemAction(callbacks, index, 1) },
            textColor = visuals.textColor,
            comment = if (showComments) (state as? CandidateBarState.ChineseCandidates)?.comments?.getOrElse(index) { "" }.orEmpty() else "",
            isHighlight = index == 0,
            accentColor = visuals.accentColor,
            selectedTextColor = visuals.selectedTextColor,
            textShadow = visuals.textShadow,
            opaqueComments = visuals.opaqueComments,
            horizontalPadding = candidateItemPadding,
            isLearned = if (state is CandidateBarState.ChineseCandidates) LocalLearnedCandidates.current.contains(candidate) else false,
            correctedReading = if (showComments && state is CandidateBarState.ChineseCandidates) LocalCorrectedCandidates.current[candidate].orEmpty() else "",
            fontSize = candidateTextSize.sp,
            candidateFontFamily = candidateFontFamily,
            commentFontFamily = commentFontFamily,
            modifier = Modifier.then(
                if (showDividers && index > 0) {
                    // Dividers are drawn behind items after the first only, so none sits before
                    // the leading candidate.
                    Modifier.drawBehind(candidateDividerDrawer(candidateTextSize.sp, itemDividerColor, 4f))
                } else Modifier
            ),
            onLongPress = if (callbacks.onCandidateLongPress != null) { { callbacks.onCandidateLongPress.invoke(index) } } else null,
        )
    }
}
