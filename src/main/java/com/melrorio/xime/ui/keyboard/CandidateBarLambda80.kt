/*
 * Builds the content of a fixed candidate strip inside a box. It decides which list fills the main
 * row and which becomes the tip row, works out highlight positions from the candidate bar state,
 * and hands everything to FixedCandidateStrip. The choice of lists depends on stripShowHints. The
 * highlight values and the raw-input pair depend on whether state is ChineseCandidates or
 * AssociationOnly. wasScrolledBack is read on each run: its value both marks the strip as at its
 * start and withholds the scroll callback.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import coil.util._Bitmaps
import com.melrorio.xime.settings.CandidateCommentMode

class CandidateBarLambda80(
    val stripShowHints: Boolean,
    val stripCandidates: List<String>,
    val candidates: List<String>,
    val textSizeSp: Int,
    val chineseMode: Boolean,
    val state: CandidateBarState,
    val stripLocked: Boolean,
    val callbacks: CandidateBarCallbacks,
    val extraItems: List<String>,
    val visuals: CandidateBarVisuals,
    val toolbarCallbacks: CandidateBarCallbacks,
    val chromeH: Boolean,
    val header: Pair<String, String>,
    val chromeContentHPadding: Float,
    val commentMode: CandidateCommentMode,
    val wasScrolledBack: MutableState<Boolean>,
) : Function3<BoxScope, Composer, Int, Unit> {

    override fun invoke(stripBoxScope: BoxScope, composer: Composer, changed: Int) {
        val shouldRender = (changed and 0x11) != 16
        if (composer.shouldExecute(changed and 1, shouldRender)) {
            // With hints shown, stripCandidates fill the row and the tip is empty; otherwise
            // candidates fill the row and stripCandidates move into the tip.
            val strip = if (stripShowHints) stripCandidates else candidates
            val tip = if (stripShowHints) emptyList<String>() else stripCandidates
            val stripTextSize = _Bitmaps.getSp(textSizeSp)
            val gapTaps = candidateGapTaps(composer, Modifier.fillMaxSize(1.0f))
            val currentState = state
            // stripChinese also needs chineseMode, while isChinese only checks the state type, so
            // a ChineseCandidates state outside Chinese mode makes the first false and the second
            // true.
            val stripChinese = chineseMode && currentState is CandidateBarState.ChineseCandidates
            val isChinese = currentState is CandidateBarState.ChineseCandidates
            val stripHighlightChinese =
                if (currentState is CandidateBarState.ChineseCandidates) currentState.highlightIndex else 0
            var stripHighlightAssoc: Int? =
                if (currentState is CandidateBarState.AssociationOnly) currentState.highlightIndex else null
            // Hints override any association highlight, so no index is marked while the hint list
            // fills the row.
            if (stripShowHints) {
                stripHighlightAssoc = null
            }
            val likeExpandedChinese = isChinese && !stripLocked
            val stripAtStart = wasScrolledBack.value
            // Once wasScrolledBack is true, the scroll callback is passed as null, so the strip
            // stops reporting scrolls.
            val onScrolled = if (!wasScrolledBack.value) callbacks.onCandidateStripScrolled else null
            val onNearEnd = callbacks.onCandidateStripNearEnd
            // Raw input paired with the first Chinese candidate, if any
            val pair = if (currentState is CandidateBarState.ChineseCandidates) {
                val raw = currentState.inputText
                // With an empty candidate list the pair is still built, with null as its second
                // element.
                val first = currentState.candidates.firstOrNull()
                Pair(raw, first)
            } else {
                null
            }
            FixedCandidateStrip(
                strip, tip, extraItems, visuals, toolbarCallbacks, stripTextSize, gapTaps,
                stripHighlightChinese, stripHighlightAssoc, chromeH, 0.0f, header, likeExpandedChinese,
                onScrolled, onNearEnd, pair, chromeContentHPadding, commentMode, stripChinese, false,
                stripAtStart, composer, 0, 0, 525312
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
