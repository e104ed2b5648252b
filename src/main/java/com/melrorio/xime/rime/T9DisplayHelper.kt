/*
 * Derives T9 display state and engine-facing values from composition data. buildT9DisplayState
 * chooses among three cases by whether partial texts exist and whether the preedit is empty;
 * t9RawPreedit can reuse an earlier preedit while input is pending.
 */
package com.melrorio.xime.rime

import com.melrorio.xime.util.PreeditMergeHelper

fun buildT9DisplayState(
    partialTexts: List<String>,
    preeditText: String,
    inputText: String,
    candidates: List<String>,
    comments: List<String>
): T9DisplayState {
    return if (partialTexts.isEmpty()) {
        // Any digit hides the whole preedit, so "ni4" displays as empty.
        val displayText = if (preeditText.any { it.isDigit() }) "" else preeditText
        val isComposing = inputText.isNotEmpty()
        T9DisplayState(displayText, candidates, comments, isComposing)
    } else if (preeditText.isEmpty()) {
        // Only the last partial text becomes the sole candidate; e.g. ["你","好"] shows "你好" with
        // candidate "好".
        val selectedPreedit = partialTexts.last()
        val displayText = partialTexts.joinToString("")
        val displayCandidates = listOf(selectedPreedit)
        val firstComment = comments.firstOrNull()
        val displayComments = if (firstComment != null) listOf(firstComment) else emptyList()
        T9DisplayState(displayText, displayCandidates, displayComments, true)
    } else {
        val displayText = PreeditMergeHelper.mergePartialCommitText(partialTexts, preeditText)
        // Composing stays true while partial texts exist, even if inputText is empty.
        T9DisplayState(displayText, candidates, comments, isComposing = inputText.isNotEmpty() || partialTexts.isNotEmpty())
    }
}

/**
 * The first match of selectedCandidate in rawCandidates wins; null or absent text falls back to
 * uiIndex.
 */
fun resolveRimeCandidateIndex(uiIndex: Int, selectedCandidate: String?, rawCandidates: List<String>): Int =
    selectedCandidate?.let { rawCandidates.indexOf(it).takeIf { index -> index >= 0 } } ?: uiIndex

/**
 * Resolves the T9 raw preedit. Non-empty engine text without digits is kept;
 * otherwise, while input is pending, the previous preedit is reused if the
 * same composition was already composing, else the result is empty.
 */
fun t9RawPreedit(
    enginePreedit: String,
    input: String,
    previousPreedit: String,
    previousComposing: Boolean,
    sameComposition: Boolean
): String = when {
    enginePreedit.isNotEmpty() && enginePreedit.none { it.isDigit() } -> enginePreedit
    input.isEmpty() -> ""
    previousComposing && sameComposition -> previousPreedit
    else -> ""
}
