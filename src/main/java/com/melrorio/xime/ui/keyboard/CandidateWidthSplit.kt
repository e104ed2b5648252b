/*
 * Wraps the arguments of widthAt in one object that can be passed wherever a function from Int to
 * Int is expected. The constructor keeps all fifteen values. Each call forwards them in their
 * declared order, together with the index it receives, and returns whatever widthAt returns.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit

import com.melrorio.xime.settings.DoublePinyinScheme

internal class CandidateWidthSplit(
    private val fullWidths: HashMap<CandidateKey, Int>,
    private val shownComments: List<String?>,
    private val candidates: List<com.melrorio.xime.core.Candidate>,
    private val correctedCandidates: MutableMap<Int, String?>,
    private val all: MutableList<CandidateLabelRender>,
    private val fullCorrectionScheme: DoublePinyinScheme?,
    private val textWidths: CandidateTextWidths,
    private val inheritedTextStyle: TextStyle,
    private val fontSize: TextUnit,
    private val density: Density,
    private val learnedCandidates: Set<String>,
    private val bodyWidths: HashMap<CandidateKey, Int>,
    private val showNumberLabels: Boolean,
    private val selectedIndex: Int,
    private val itemPadding: Float,
) : (Int) -> Int {
    /**
     * The maps and lists are stored by reference, not copied, so each call sees their contents as
     * they are at call time rather than at construction.
     */
    override fun invoke(bi: Int): Int =
        widthAt(
            fullWidths,
            shownComments,
            candidates,
            correctedCandidates,
            all,
            fullCorrectionScheme,
            textWidths,
            inheritedTextStyle,
            fontSize,
            density,
            learnedCandidates,
            bodyWidths,
            showNumberLabels,
            selectedIndex,
            itemPadding,
            bi,
        )
}
