/*
 * Lays out an expanded candidate page as one row: a left rail, a center candidate area and a right
 * rail. The widths depend on the box's constraints and the page state. QWERTY geometry sizes the
 * rails by fractions of the width, T9 geometry sets each rail to 16% of the width, and otherwise
 * the caller's default widths apply along with padding and a divider. The left rail is either
 * handed to SizedExpandedLeftRail or built here from pinyin options and an optional
 * single-character filter key. When a collapse callback exists, the center area takes a
 * pull-to-collapse gesture. The right rail supplies key visuals through composition locals before
 * CandidateRightRailKeys draws its keys.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.theme.KeyShapes

import kotlinx.coroutines.CoroutineScope

/**
 * Runs as an extension of BoxWithConstraintsScope, so maxWidth and maxHeight are the constraints
 * of the enclosing box. Every rail width and the compact decision are computed from these two
 * values.
 */
@Composable
internal fun BoxWithConstraintsScope.CandidatePageBoxContent(
    state: CandidatePageState,
    forceCompact: Boolean,
    defaultWidth: Dp,
    defaultRailWidth: Dp,
    callbacks: CandidatePageCallbacks,
    candidates: List<String>,
    railColor: Color,
    dividerColor: Color,
    hasPinyinSelection: Boolean,
    pageIndex: Int,
    lazyListState: LazyListState,
    pageIndexState: MutableIntState,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
) {
    // Copies the three geometry fields out of state, and all later branches read only these
    // locals. A compact rail also results when the panel is lower than 226dp. For example, a
    // 200dp-tall panel gets weighted right-rail keys even without matched geometry.
    val matchT9Geometry = state.matchT9Geometry
    val singleCharFilter = state.singleCharFilter
    val qwertyGeometry = state.qwertyGeometry
    // T9/QWERTY layout: rails follow the widths of the keyboard below
    val matchGeometry = matchT9Geometry || qwertyGeometry != null
    // Low panels use weighted rail keys instead of fixed-size ones
    val compactRail = matchGeometry || forceCompact || maxHeight < 226.dp

    // QWERTY geometry takes priority over T9. For example, with maxWidth 400dp and modeFraction
    // 0.15 the rail is 60dp wide, and T9 gives 400 × 0.16 = 64dp.
    val leftRailWidth = if (qwertyGeometry != null) {
        maxWidth * qwertyGeometry.modeFraction
    } else if (matchT9Geometry) {
        maxWidth * 0.16f
    } else {
        defaultWidth
    }
    // QWERTY: enter key width, at least 1dp
    val enterKeyWidth = if (qwertyGeometry != null) {
        (maxWidth * qwertyGeometry.enterFraction).coerceAtLeast(1.dp)
    } else null
    // QWERTY: enter key width as measured
    val rawEnterKeyWidth = if (qwertyGeometry != null) {
        // This raw value is not clamped, so a zero enterFraction gives 0dp here while
        // enterKeyWidth gives 1dp. Both values reach CandidateRightRailKeys.
        maxWidth * qwertyGeometry.enterFraction
    } else null
    // For QWERTY, the right rail matches the enter key width. Because the clamped value is never
    // smaller than the raw one, maxOf returns the clamped width. For example, 400dp × 0.2 = 80dp,
    // and a zero fraction gives 1dp.
    val rightRailWidth = if (qwertyGeometry != null) {
        val enterTotal = maxWidth * qwertyGeometry.enterFraction
        maxOf(enterTotal.coerceAtLeast(1.dp) + 0.dp, enterTotal)
    } else if (matchT9Geometry) {
        maxWidth * 0.16f
    } else {
        defaultRailWidth
    }

    // The 8dp side padding applies only to unmatched layouts, so matched rails line up with the
    // edges of the keyboard below.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = if (matchGeometry) 0.dp else 8.dp),
    ) {
        // ── Left Rail ──
        if (matchGeometry) {
            // Matched layouts delegate the entire left rail and skip the divider and spacers of
            // the default branch.
            SizedExpandedLeftRail(
                state,
                callbacks,
                candidates,
                railColor,
                Modifier
                    .width(leftRailWidth)
                    .fillMaxHeight()
                    .testTag("candidate-left-rail"),
            )
        } else {
            // The default left rail is a column of fixed width. The pinyin area and the filter
            // slot share its height with weights of 3 and 1.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(defaultWidth)
                    .testTag("candidate-left-rail")
                    .padding(vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // This holds the measured pixel height of the pinyin area, which onSizeChanged
                // writes. It starts at 0 and is remembered across recompositions, so the scrolling
                // row height follows the latest measurement.
                val pinyinAreaHeight = remember { mutableIntStateOf(0) }

                // Pinyin options above the filter key (weight split: pinyin : filter = 3 : 1)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(3f)
                        .testTag("expanded-pinyin-options")
                        .onSizeChanged { size -> pinyinAreaHeight.intValue = size.height },
                ) {
                    // Four or fewer options fill the area with equal weights, so the keys always
                    // share the full height. The first and last flags go to each key, and
                    // selection, accent and near-highlights apply only while hasPinyinSelection is
                    // true.
                    if (candidates.size <= 4) {
                        candidates.forEachIndexed { index, pinyin ->
                            CandidateRailSymbolKey(
                                pinyin,
                                { onPinyinOptionSelected(index, pinyin, callbacks, hasPinyinSelection) },
                                railColor,
                                state.textColor,
                                Modifier.weight(1f),
                                index == 0,
                                index == candidates.lastIndex,
                                hasPinyinSelection && index == state.railSelectedPinyinIndex,
                                state.railAccentColor,
                                hasPinyinSelection,
                                hasPinyinSelection && state.railPinyinNear.getOrNull(index) == true,
                                if (hasPinyinSelection) candidates else emptyList(),
                            )
                        }
                    } else {
                        // More than four options: scroll, four rows per visible area
                        val density = LocalDensity.current
                        // Each row gets a quarter of the measured area, so four rows are visible.
                        // For example, 480px / 4 = 120px, which becomes dp through the current
                        // density. Before the first measurement the value is 0, which is coerced
                        // to 1px.
                        val itemHeight = with(density) { (pinyinAreaHeight.intValue / 4).coerceAtLeast(1).toDp() }
                        // The list fills the weighted area, and options beyond the fourth are
                        // reached by scrolling.
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            itemsIndexed(candidates) { index, pinyin ->
                                CandidateRailSymbolKey(
                                    pinyin,
                                    { onPinyinOptionSelected(index, pinyin, callbacks, hasPinyinSelection) },
                                    railColor,
                                    state.textColor,
                                    Modifier
                                        .fillMaxWidth()
                                        .height(itemHeight),
                                    index == 0,
                                    index == candidates.lastIndex,
                                    hasPinyinSelection && index == state.railSelectedPinyinIndex,
                                    state.railAccentColor,
                                    hasPinyinSelection,
                                    hasPinyinSelection && state.railPinyinNear.getOrNull(index) == true,
                                    if (hasPinyinSelection) candidates else emptyList(),
                                )
                            }
                        }
                    }
                }

                // ── Single Char Filter or Empty Spacer ──
                val onToggleSingleCharFilter = callbacks.onToggleSingleCharFilter
                // Without a toggle callback, a spacer with the same weight keeps the 3:1 split.
                // Without it, the pinyin options would take the full height.
                if (onToggleSingleCharFilter == null) {
                    Spacer(Modifier.weight(1f))
                } else {
                    // An active filter switches the background to the text color at 28% alpha and
                    // also passes alpha 0.28 to the key.
                    RailKey(
                        onToggleSingleCharFilter,
                        if (singleCharFilter) state.textColor.copy(alpha = 0.28f) else railColor,
                        state.textColor,
                        Modifier
                            .weight(1f)
                            .testTag("expanded-filter-key"),
                        alpha = if (singleCharFilter) 0.28f else 1f,
                    ) {
                        // The key label is a fixed single character.
                        Text(text = "单", color = state.textColor)
                    }
                }
            }

            // Vertical divider
            Spacer(Modifier.width(6.dp))
            // This 1dp line, placed between 6dp and 8dp spacers, exists only in the default
            // layout.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(1.dp)
                    .background(dividerColor),
            )
            // After this spacer, the center area takes the remaining width through its weight of
            // 1.
            Spacer(Modifier.width(8.dp))
        }

        // ── Center Area ──
        var centerModifier = Modifier
            .weight(1f)
            .fillMaxHeight()
        // When onCollapse is null, the center area gets no collapse semantics, drag or
        // translation.
        val onCollapse = callbacks.onCollapse
        if (onCollapse != null) {
            // Pulling the candidate area collapses the page
            val rubberBand = rememberRubberBand()
            // The lambdas below read .value when they run, so they call the newest onCollapse even
            // if they were created in an earlier composition.
            val currentOnCollapse = rememberUpdatedState(onCollapse)
            // The semantics click and the rubber-band drag both lead to collapse. The
            // graphicsLayer moves the area vertically by rubberBand.offset, so it visually follows
            // the drag.
            centerModifier = centerModifier
                .semantics {
                    // Returning true reports the accessibility click as handled.
                    onClick {
                        // The accessibility click collapses the page right away, without any drag.
                        currentOnCollapse.value()
                        true
                    }
                }
                .rubberBandDrag(rubberBand, {}, {}, { currentOnCollapse.value() })
                .graphicsLayer { translationY = rubberBand.offset }
        }
        // Wrapping the center in BoxWithConstraints gives CandidateCenterArea the constraints of
        // its own weighted slot rather than those of the whole page.
        BoxWithConstraints(centerModifier) {
            // The page index, list state and page index state are passed through unchanged, so the
            // center area and the right rail work on the same scroll and page state.
            CandidateCenterArea(pageIndex, state, lazyListState, dividerColor, callbacks, pageIndexState)
        }

        // ── Gap between candidate area and right rail ──
        Spacer(Modifier.width(if (matchGeometry) 0.dp else 8.dp))

        // ── Right Rail ──
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(rightRailWidth)
                .testTag("candidate-right-rail")
                .padding(vertical = if (matchGeometry) 0.dp else 6.dp),
            verticalArrangement = if (matchGeometry) {
                // Matched rails have no gaps between keys, so the keys can line up with the
                // keyboard's own keys.
                Arrangement.spacedBy(0.dp)
            } else if (compactRail) {
                // A compact rail uses 4dp gaps, and its weighted keys fill the height.
                Arrangement.spacedBy(4.dp)
            } else {
                // A tall, unmatched rail centers its fixed-size keys vertically with 10dp gaps.
                Arrangement.spacedBy(10.dp, Alignment.CenterVertically)
            },
            horizontalAlignment = Alignment.End,
        ) {
            // Compact rails split the height evenly among their keys. Otherwise each key is a
            // fixed 46dp square.
            val keyModifier = if (compactRail) Modifier.weight(1f) else Modifier.size(46.dp)
            // Matched layouts inherit the keyboard's key visuals, others use their own
            val cornerRadius = if (matchGeometry) {
                // Matched layouts read the current locals and provide them again unchanged.
                // Unmatched ones get a 14dp shape radius, no padding, unspecified metrics and a
                // content scale of 1.
                LocalKeyCornerRadius.current
            } else {
                KeyShapes.current.radius(14.dp)
            }
            val visualPadding = if (matchGeometry) {
                LocalKeyVisualPadding.current
            } else {
                PaddingValues(0.dp)
            }
            val visualMetrics = if (matchGeometry) {
                LocalKeyboardKeyVisualMetrics.current
            } else {
                KeyVisualMetrics.Unspecified
            }
            val contentScale = if (matchGeometry) {
                LocalKeyboardKeyContentScale.current
            } else {
                1f
            }
            // Only the right-rail keys see these overridden values, because the provider wraps
            // just CandidateRightRailKeys.
            CompositionLocalProvider(
                LocalKeyCornerRadius provides cornerRadius,
                LocalKeyVisualPadding provides visualPadding,
                LocalKeyboardKeyVisualMetrics provides visualMetrics,
                LocalKeyboardKeyContentScale provides contentScale,
            ) {
                // Both enter widths, the clamped one and the raw one, are passed along with the
                // geometry, scroll state, page index state, dismiss callback and coroutine scope.
                // These let the rail keys size themselves and act on the page.
                CandidateRightRailKeys(
                    callbacks,
                    railColor,
                    state,
                    keyModifier,
                    enterKeyWidth,
                    qwertyGeometry,
                    matchGeometry,
                    lazyListState,
                    onDismiss,
                    scope,
                    rawEnterKeyWidth,
                    pageIndexState,
                )
            }
        }
    }
}
