/*
 * Forwards every argument unchanged to CandidatePageItem, with itemModifier as its modifier; it
 * adds no layout, state or remembering of its own.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Callers must pass both actions already built, since nothing here derives them from the
 * candidate.
 */
@Composable
private fun CandidateItemContent(
    candidate: CandidateEntry,
    onCommitText: () -> Unit,
    textColor: Color,
    itemModifier: Modifier,
    onCandidateLongPress: () -> Unit,
    showComments: Boolean,
    candidateTextSize: Int
) {
    CandidatePageItem(
        item = candidate,
        onCommitText = onCommitText,
        textColor = textColor,
        modifier = itemModifier,
        onCandidateLongPress = onCandidateLongPress,
        showComments = showComments,
        candidateTextSize = candidateTextSize
    )
}
