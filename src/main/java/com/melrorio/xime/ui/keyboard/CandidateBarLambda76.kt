/*
 * Composable box content that decides which entry lists stay fixed and which scroll, then forwards
 * them to FixedCandidateStrip with the text size, highlight indices and callbacks. Most arguments
 * depend on the CandidateBarState subtype. ChineseCandidates supplies the highlight, the overflow
 * button and a near-end load key. AssociationOnly supplies an association highlight only when
 * isIMEAValue is false. The scroll callback is passed as null once candidateStripScrolled is true.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.CandidateCommentMode

class CandidateBarLambda76(private val isIMEAValue: Boolean, private val entriesA: List<Any?>, private val entriesAValue: List<Any?>, private val candidatePrefTextSize: Int, private val candidateStylePairsEnabled: Boolean, private val candidateBarState: CandidateBarState, private val isStackIMode: Boolean, private val callbacks: CandidateBarCallbacks, private val orderedCandidates: List<Any?>, private val candidateStyle: CandidateBarVisuals, private val candidateBarCallbacks: CandidateBarCallbacks, private val isIMEAValue1: Boolean, private val candidateStylePairs: Pair<Any?, Any?>?, private val widthPx: Float, private val commentMode: CandidateCommentMode, private val candidateStripScrolled: MutableState<Boolean>) {
        @Composable
        operator fun invoke(boxScope: BoxScope) {
            // When isIMEAValue is true, entriesA is the fixed list and nothing scrolls; otherwise
            // entriesAValue is fixed and entriesA scrolls.
            val `bar` = if (isIMEAValue) entriesA else entriesAValue
            val `s` = if (isIMEAValue) emptyList() else entriesA

            // The preference integer is read as sp, so 18 becomes 18.sp.
            val `textSize` = candidatePrefTextSize.sp

            // highlightIndex falls back to 0 outside ChineseCandidates. The overflow button is
            // hidden in stack mode. The near-end key pairs the input text with the first
            // candidate, or null when there are none, so it changes when either one changes.
            // Horizontal fill needs both the pairs flag and ChineseCandidates. The scroll and
            // near-end callbacks come from callbacks, while the strip also receives
            // candidateBarCallbacks.
            FixedCandidateStrip(
                fixedEntries = `bar`,
                scrollEntries = `s`,
                orderedCandidates = orderedCandidates,
                candidateStyle = candidateStyle,
                candidateBarCallbacks = candidateBarCallbacks,
                stripTextSize = `textSize`,
                stripTapInteraction = candidateGapTaps(Modifier.fillMaxSize()),
                highlightIndex = if (candidateBarState is CandidateBarState.ChineseCandidates) candidateBarState.highlightIndex else 0,
                associationHighlightIndex = if (candidateBarState is CandidateBarState.AssociationOnly && !isIMEAValue) candidateBarState.highlightIndex else null,
                keyboardMode = isIMEAValue1,
                candidateStylePairs = candidateStylePairs,
                showOverflowButton = candidateBarState is CandidateBarState.ChineseCandidates && !isStackIMode,
                onCandidateStripScrolled = if (candidateStripScrolled.value) null else callbacks.onCandidateStripScrolled,
                onCandidateStripNearEnd = callbacks.onCandidateStripNearEnd,
                nearEndLoadKey = if (candidateBarState is CandidateBarState.ChineseCandidates) Pair(candidateBarState.inputText, candidateBarState.candidates.firstOrNull()) else null,
                libraryLeadingMinWidthPx = widthPx,
                commentMode = commentMode,
                horizontalFillWhenExpandable = candidateStylePairsEnabled && candidateBarState is CandidateBarState.ChineseCandidates,
                candidateStripScrolled = candidateStripScrolled.value,
            )
        }
    }
