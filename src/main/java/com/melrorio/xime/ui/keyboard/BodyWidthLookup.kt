/*
 * Wraps a width calculation as an (Int) -> Dp? function, so a caller can ask for the body width at
 * one candidate index. A width is returned only when that candidate has a non-empty comment and
 * commentMap holds no non-empty text for its key. In every other case the result is null and
 * fixedCandidateStripBodyWidth is not called.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * 按候选下标计算正文宽度；仅用于有注释且映射中没有对应注释文本的候选。
 */
internal class BodyWidthLookup(
    private val candidates: List<String>,
    private val comments: List<String>,
    private val commentMap: Map<Any?, CharSequence?>,
    private val keys: ArrayList<Any?>,
    private val widthCache: HashMap<Any?, Any?>,
    private val compact: Boolean,
    private val widths: CandidateTextWidths,
    private val fontSize: TextUnit,
    private val limit: Int,
    private val density: Density,
    private val spacing: Float,
) : (Int) -> Dp? {
    override fun invoke(candidateIndex: Int): Dp? {
        // Indexes outside candidates give null before comments or keys are read. For example, with
        // three candidates, both -1 and 3 return null.
        if (candidateIndex < 0 || candidateIndex >= candidates.size) return null
        val comment = comments.getOrNull(candidateIndex)
        // Because of getOrNull, comments may be shorter than candidates; a missing or empty
        // comment means null.
        if (comment.isNullOrEmpty()) return null
        if (!commentMap[keys[candidateIndex]].isNullOrEmpty()) return null
        // The requested index becomes startIndex and compact becomes fillWidth, and the shared
        // widthCache is passed on as it is.
        return fixedCandidateStripBodyWidth(
            candidateTexts = candidates,
            candidateKeys = keys,
            widthCache = widthCache,
            fillWidth = compact,
            constantWidths = widths,
            fontSize = fontSize,
            startIndex = candidateIndex,
            maxVisibleCandidates = limit,
            density = density,
            candidateSpacing = spacing,
        )
    }
}
