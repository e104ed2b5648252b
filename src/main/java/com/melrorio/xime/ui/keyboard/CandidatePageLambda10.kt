/*
 * Lays out the expanded candidate list. It decides from the available width and font scale whether
 * comments are shown, and estimates how many character widths fit on one row. It then packs
 * candidates greedily into rows by a weighted length and hands those rows to a LazyColumn. Rows
 * are remembered against the candidates, the width budget and comment visibility. The column's
 * size changes are reported through a listener that holds pageWidth.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.melrorio.xime.rime.RimeCandidate

internal class CandidatePageLambda10(private val textSize: Int, private val state: CandidatePageState, private val listState: LazyListState, private val color: Color, private val callbacks: CandidatePageCallbacks, private val pageWidth: MutableIntState) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val maxWidth = scope.maxWidth
        val fontScale: Float = LocalDensity.current.fontScale
        val fontSize: Float = textSize.toFloat()
        val commentsVisible: Boolean = candidateCommentsVisible(maxWidth.value, fontScale, fontSize, rememberCandidateCommentsAllowed())
        val localDensity: Density = LocalDensity.current
        val px: Float = with(localDensity) { scope.maxWidth.toPx() }
        val pixelDensity: Float = localDensity.density
        // How many character widths of the candidate text fit on one line
        var maxChunkWeight: Float = px / (localDensity.fontScale * pixelDensity * fontSize / 18.0f * 18.0f)
        // The floor of 1 keeps the budget positive on very narrow widths, but a candidate heavier
        // than the budget still gets a row of its own, because a row is only split once it is
        // non-empty.
        if (maxChunkWeight < 1.0f) {
            maxChunkWeight = 1.0f
        }
        val candidates: List<CandidateEntry> = state.candidates
        // Rows are recomputed only when the candidate list, the budget or comment visibility
        // changes; textSize affects them only through the budget.
        val candidatesByLine: List<List<CandidateEntry>> = remember(candidates, maxChunkWeight, commentsVisible) {
            // When comments are hidden they are blanked here, so they add no weight to the row
            // packing.
            val rimeCandidates: List<RimeCandidate> = candidates.map { candidateEntry: CandidateEntry ->
                RimeCandidate(candidateEntry.text, if (commentsVisible) candidateEntry.comment else "")
            }
            val indices: List<Int> = rimeCandidates.indices.toList()
            val lines: List<List<Int>> = if (indices.isEmpty()) {
                emptyList()
            } else {
                val result = ArrayList<List<Int>>()
                var line: MutableList<Int> = ArrayList()
                var lineWeight = 0.0f
                for (index in indices) {
                    val candidate = rimeCandidates[index]
                    // CJK characters count as a full width, others as about half
                    val text = candidate.text
                    // Every candidate starts at 1.2 even if its text is empty; for example, "ab"
                    // weighs 1.2 + 2 × 0.55 = 2.3.
                    var weight = 1.2f
                    for (i in 0 until text.length) {
                        weight += if (text[i] > '\u2e80') 1.0f else 0.55f
                    }
                    val comment = candidate.comment
                    for (i in 0 until comment.length) {
                        // Comment characters cost 75% of text characters, so a two-character
                        // comment below the threshold adds 2 × 0.55 × 0.75 = 0.825.
                        weight += (if (comment[i] > '\u2e80') 1.0f else 0.55f) * 0.75f
                    }
                    // The first candidate of a row resets the running weight instead of adding to
                    // it.
                    if (line.isEmpty()) {
                        lineWeight = weight
                    } else {
                        lineWeight += weight
                    }
                    // Greedy split: if adding this candidate overflows a non-empty row, that row
                    // is closed and the candidate opens the next one. With a budget of 10 and
                    // weights 4, 4, 4, this gives rows [0, 1] and [2].
                    if (line.isNotEmpty() && lineWeight > maxChunkWeight) {
                        result.add(line)
                        line = mutableListOf(index)
                        lineWeight = weight
                    } else {
                        line.add(index)
                    }
                }
                // The last open row is flushed here, since the loop only closes a row when the
                // next candidate overflows it.
                if (line.isNotEmpty()) {
                    result.add(line)
                }
                result
            }
            // Indices are mapped back to the original entries, so a row keeps each entry's comment
            // even when the weights ignored it.
            lines.map { line -> line.map { candidates[it] } }
        }
        // The size listener is remembered without keys, so the same instance, holding pageWidth,
        // is kept across recompositions.
        val candidatesModifier: Modifier = Modifier.fillMaxSize().onSizeChanged(remember { CandidatePageLambda6(pageWidth, 1) }).testTag("expanded-candidates")
        val flingBehavior: CandidateFlingBehavior = rememberCandidateFlingBehavior()
        val contentPadding: PaddingValues = PaddingValues(vertical = 6.dp)
        // The row content is rebuilt only when one of these inputs changes, so the LazyColumn
        // receives the same content object between unrelated recompositions.
        val content: CandidatePageLambda26 = remember(candidatesByLine, color, state, callbacks, commentsVisible, textSize) {
            CandidatePageLambda26(textSize, color, callbacks, state, candidatesByLine, commentsVisible)
        }
        LazyColumn(modifier = candidatesModifier, state = listState, contentPadding = contentPadding, flingBehavior = flingBehavior, content = content)
    }
}
