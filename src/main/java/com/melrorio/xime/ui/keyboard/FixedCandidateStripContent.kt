/*
 * A composable function object that captures every FixedCandidateStrip argument and replays them
 * on each invocation, so the strip can be handed around as plain content. No value is derived
 * here; all layout and behaviour come from FixedCandidateStrip.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.CandidateCommentMode

/** 以捕获的参数重新组合固定候选栏。 */
internal class FixedCandidateStripContent(
    private val candidates: List<String>,
    private val comments: List<String>,
    private val labels: List<String>,
    private val visuals: CandidateBarVisuals,
    private val callbacks: CandidateBarCallbacks,
    private val backgroundColor: Color,
    private val modifier: Modifier,
    private val count: Int,
    private val selected: Int?,
    private val showHint: Boolean,
    private val stripHeight: Dp,
    private val insets: Pair<FixedCandidateStripInsets, FixedCandidateStripInsets>,
    private val compact: Boolean,
    private val onCancel: () -> Unit,
    private val onConfirm: () -> Unit,
    private val extra: Any?,
    private val itemSpacing: Dp,
    private val commentMode: CandidateCommentMode,
    private val expanded: Boolean,
    private val showComments: Boolean,
    private val swipeEnabled: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Several fields feed parameters with other names, and this pairing must be kept when
        // editing. labels goes to candidateTones, count to candidateStartIndex, selected to
        // listKey, stripHeight to innerHeight, insets to edgeInsets and compact to fillWidth.
        // onCancel goes to onConfirmationClick, onConfirm to onConfirmationHintClick and extra to
        // candidateBitmaps. showComments goes to swipeExpandEnabled and swipeEnabled to
        // allowClosedSwipeExpand.
        FixedCandidateStrip(
            candidateTexts = candidates,
            candidateComments = comments,
            candidateTones = labels,
            visuals = visuals,
            callbacks = callbacks,
            backgroundColor = backgroundColor,
            modifier = modifier,
            candidateStartIndex = count,
            listKey = selected,
            showConfirmationHint = showHint,
            innerHeight = stripHeight,
            edgeInsets = insets,
            fillWidth = compact,
            onConfirmationClick = onCancel,
            onConfirmationHintClick = onConfirm,
            candidateBitmaps = extra,
            candidateSpacing = itemSpacing,
            commentMode = commentMode,
            verticalExpanded = expanded,
            swipeExpandEnabled = showComments,
            allowClosedSwipeExpand = swipeEnabled,
        )
    }
}
