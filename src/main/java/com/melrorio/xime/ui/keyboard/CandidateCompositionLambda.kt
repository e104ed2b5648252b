/*
 * Draws one of two candidate-bar pieces, depending on which constructor built the object. Kind 0
 * fills a constrained box with a lazy list of expanded pinyin options, shrinking the font so the
 * widest expected entry fits the rail. Kind 1 lays out each token of an input as a tinted
 * clickable chip. Both kinds share untyped fields, which invoke casts back by kind.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.lazy.LazyColumn

/**
 * kind is 0 or 1, set by the public constructors; stateOrAction, items and callbacksOrInput hold
 * different types for each kind, so a new kind needs its own branch and casts in invoke.
 */
class CandidateCompositionLambda private constructor(private val kind: Int, private val stateOrAction: Any?, private val items: List<*>, private val callbacksOrInput: Any?, private val color: Long) {
    constructor(state: CandidatePageState, options: List<*>, callbacks: CandidatePageCallbacks, color: Long) : this(0, state, options, callbacks, color)
    /**
     * Stores the select callback in the state slot and the input text in the callbacks slot.
     */
    constructor(color: Long, input: String, tokens: List<*>, onSelect: (String) -> Unit) : this(1, onSelect, tokens, input, color)

    @Composable
    operator fun invoke(scope: Any?, composer: Any?, changed: Any?) {
        when (kind) {
            0 -> {
                val state = stateOrAction as CandidatePageState
                val onSelectCandidate = callbacksOrInput as CandidatePageCallbacks
                val boxWithConstraints = scope as BoxWithConstraintsScope
        val candidateListHeight = boxWithConstraints.maxHeight
        val candidateSlots = items
        val density = LocalDensity.current
        // Metrics come from the box width and height, the system font scale, the remembered
        // candidate text size and a key scale computed on a quarter of the list height.
        val metrics = t9CandidateMetrics(
            availableWidth = boxWithConstraints.maxWidth,
            availableHeight = candidateListHeight,
            fontScale = density.fontScale,
            candidateTextSize = rememberCandidateTextSize(),
            visualScale = keyContentScale(boxWithConstraints.maxWidth, candidateListHeight / 4f)
        )
        val basePinyinSize = metrics.fontSizeSp
        val textMeasurer = rememberTextMeasurer()
        // The widest expected entry decides how far the font has to shrink to fit the rail.
        val worstPinyin = if (state.choosingMergedLetter) "W" else "shuang"
        val measuredWidth = textMeasurer.measure(
            text = worstPinyin,
            style = TextStyle(
                fontSize = basePinyinSize.sp,
                fontFamily = AppFonts.getCandidateFontFamily()
            )
        ).size.width
        // Leaves 8dp of slack and converts it to pixels so it can be compared with the measured
        // text width.
        val availableWidth = with(density) { (boxWithConstraints.maxWidth - 8.dp).toPx() }
        // A zero-width measurement would divide by zero, so the base size is kept.
        val fittedScale = if (measuredWidth <= 0) {
            1f
        } else {
            // The ratio only shrinks the font, never enlarges it, and the one-pixel floor keeps it
            // positive in a box narrower than 8dp. Example: 60dp at density 2 gives 104px, and a
            // 130px measurement yields 0.8, so a 20sp base becomes 16sp.
            minOf(1f, availableWidth.coerceAtLeast(1f) / measuredWidth)
        }
        val pinyinSize = (basePinyinSize * fittedScale).sp
        // While a merged letter is being chosen, the slots share the full height evenly, so 200dp
        // over 4 slots gives 50dp rows. The emptiness check avoids dividing by zero.
        val expandedRowHeight = if (state.choosingMergedLetter && candidateSlots.isNotEmpty()) {
            candidateListHeight / candidateSlots.size
        } else {
            metrics.rowHeightDp
        }
        // Merged letters are offered only when the rail has options and no merged letter is
        // already being picked.
        val showMergedLetters = state.railPinyinOptions.isNotEmpty() && !state.choosingMergedLetter
        // The list content object is rebuilt only when one of these keys changes, so recomposition
        // with the same inputs reuses it.
        val expandedListContent = remember(
            candidateSlots,
            state,
            showMergedLetters,
            metrics,
            pinyinSize,
            expandedRowHeight,
            onSelectCandidate,
            color
        ) { ExpandedPinyinLambda(candidateSlots, state, showMergedLetters, metrics, pinyinSize, expandedRowHeight, onSelectCandidate, color) }

        LazyColumn(
            modifier = Modifier.fillMaxSize().testTag("expanded-pinyin-options"),
            content = expandedListContent
        )
            }
            else -> {
                val section = stateOrAction as (String) -> Unit
                val input = callbacksOrInput as String
                val tokens = items
                val onSelectSection = section
                val displayInput = input
                val tokensInput = tokens
        // Each token must be a String; its index feeds both the click action and the test tag.
        tokensInput.forEachIndexed { tokenIndex, item ->
            val token = item as String
            val shape = RoundedCornerShape(8.dp)
            val backgroundColor = Color(color.toULong()).copy(alpha = 0.1f)
            // Keyed on callback and index, so each chip keeps one click object across
            // recompositions.
            val clickAction = remember(onSelectSection, tokenIndex) { CandidateBarLambda(tokenIndex, 3, onSelectSection) }
            Box(
                modifier = Modifier
                    .clip(shape)
                    .background(backgroundColor)
                    .clickable(onClick = clickAction)
                    .padding(horizontal = 12.dp, vertical = 8.dp)
                    .testTag("$displayInput-part-$tokenIndex"),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = token,
                    color = Color(color.toULong()),
                    style = MaterialTheme.typography.titleMedium,
                )
            }
        }
            }
        }
    }
}
