/*
 * Measures the choice cards for the available width and shows them in a horizontally scrolling
 * LazyRow whose items come from profileChoiceItems. Card width and height start from
 * GuideText.profileCardWidths. With a fixed height, the body height is derived first and the width
 * and height are then recomputed from it. Horizontal drags are fed straight into the shared
 * LazyListState.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.melrorio.xime.settings.InputLanguage

import kotlin.math.roundToInt

private class LayoutPreviewChoicesRowContent(
    private val choices: List<List<String>>,
    private val onOther: (() -> Unit)?,
    private val cardSpacing: Float,
    private val fixedHeight: Dp?,
    private val minWidth: Dp,
    private val listState: LazyListState,
    private val testTagBase: String,
    private val title: String,
    private val selected: Set<String>,
    private val labels: Map<String, String>,
    private val layoutName: String,
    private val language: InputLanguage,
    private val scrollState: MutableState<Boolean>,
    private val flag: Boolean,
    private val scroll: ChoiceRowScroll,
    private val colorA: Color,
    private val colorB: Color,
    private val colorC: Color,
    private val onChoose: (String) -> Unit,
    private val flag2: Boolean,
    private val spacing: Float,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val maxWidth = scope.maxWidth
        val hasOther = onOther != null
        // The card count passed in counts the extra "other" option only through hasOther. The
        // returned Dp values are unwrapped to floats so they can be overwritten below.
        val (desiredCardWidth, desiredCardHeight) = GuideText.profileCardWidths(
            maxWidth, choices.size, hasOther, cardSpacing,
        )
        var cardWidth = desiredCardWidth.value
        var cardHeight = desiredCardHeight.value
        // Height taken by the label line of a card.
        val labelHeight =
            with(LocalDensity.current) {
                MaterialTheme.typography.labelLarge.lineHeight
                    .toDp()
            }.value + 4f

        // Example: a fixed height of 100dp with a 24dp label gives a body of 75. Without a fixed
        // height, a 150-wide card gives 63, clamped between 32 and max(minWidth, 32).
        val bodyHeight =
            if (fixedHeight != null) {
                (fixedHeight.value - labelHeight - 1f).dp.coerceAtLeast(24.dp).value
            } else {
                (0.42f * cardWidth).dp.coerceIn(32.dp, minWidth.coerceAtLeast(32.dp)).value
            }

        // With a fixed height the card width follows the body height.
        if (fixedHeight != null) {
            // A body of 75 gives (67 × 2.15 + 8) ≈ 152dp. The lower bound falls back to maxWidth
            // when 112 × cardSpacing exceeds it.
            cardWidth =
                ((bodyHeight - 8f) * 2.15f + 8f).roundToInt()
                    .dp
                    .coerceIn(
                        minOf(scope.maxWidth, (112f * cardSpacing).dp),
                        scope.maxWidth,
                    ).value
        }

        if (fixedHeight != null) {
            // A 152-wide card caps the height at 109.44dp, but never below min(92 × cardSpacing,
            // maxWidth).
            cardHeight =
                minOf(
                    cardHeight.dp,
                    (0.72f * cardWidth).dp.coerceAtLeast(minOf((92f * cardSpacing).dp, scope.maxWidth)),
                ).value
        }

        // The item lambda is remembered with every value it captures as a key, so a newly captured
        // value must also be added as a key or the list keeps a stale lambda.
        LazyRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .pointerInput(listState) {
                        detectHorizontalDragGestures { change, dragAmount ->
                            change.consume()
                            // Consuming the change keeps parents from handling the drag too. The
                            // delta is negated so that moving a finger right scrolls toward the
                            // start.
                            listState.dispatchRawDelta(-dragAmount)
                        }
                    }
                    .testTag("$testTagBase:list"),
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.Start),
            content =
                remember<LazyListScope.() -> Unit>(
                    choices,
                    layoutName,
                    language,
                    scrollState,
                    flag,
                    scroll,
                    cardWidth,
                    bodyHeight,
                    colorA,
                    colorB,
                    colorC,
                    title,
                    onChoose,
                    selected,
                    labels,
                    flag2,
                    spacing,
                    onOther,
                    cardHeight,
                ) {
                    { profileChoiceItems(choices, onOther, layoutName, language, flag, scroll, scrollState, cardWidth, bodyHeight, colorA, colorB, colorC, title, onChoose, selected, labels, flag2, spacing, cardHeight) }
                },
        )
    }
}
