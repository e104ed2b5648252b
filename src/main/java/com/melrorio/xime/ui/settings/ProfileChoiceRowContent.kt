/*
 * Lays out a horizontally scrolling row of profile cards inside a box-with-constraints scope. The
 * stored lambda asks GuideText.profileCardWidths for a card width and row height, based on the
 * available width, the item count, whether an expand action exists and a font scale floored at 1.
 * It then draws one SchemeTextCard per (id, label) pair, with its preview text, selection state
 * and tag. The caller's LazyListState is shared by the LazyRow and by the drag handler that
 * scrolls it. invoke hands the scope, composer and flags straight to the stored lambda.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Only whether cardMaxWidth is null is read here. When it is non-null, scaled card sizes are
 * computed. When it is null, both sizes stay null and are passed to the cards that way.
 */
internal class ProfileChoiceRowContent(
 private val list: ArrayList<Pair<String, String>>,
 private val onExpand: (() -> Unit)?,
 private val cardMaxWidth: Dp?,
 private val listState: LazyListState,
 private val tagPrefix: String,
 private val previews: Map<String, String>,
 private val selectedId: String,
 private val scroll: ChoiceRowScroll,
 private val itemTagPrefix: String,
 private val containerColor: Color,
 private val contentColor: Color,
 private val accentColor: Color,
 private val onSelect: (String) -> Unit): Function3<BoxWithConstraintsScope, Composer, Int, Unit> {

  /**
   * Worked example for the sizing: with maxWidth 400dp, fontScale 1.3, cardW 160dp and rowH 100dp,
   * the width is 160 × 0.75 = 120dp, raised to min(112 × 1.3, 400) = 145.6dp. The height is 75dp,
   * raised to min(88 × 1.3, 400) = 114.4dp. A font scale below 1 is treated as 1, so the floors
   * never shrink below 112dp and 88dp unless maxWidth is smaller.
   */
  private val content: @Composable BoxWithConstraintsScope.() -> Unit = {
     val fontScale = androidx.compose.ui.platform.LocalDensity.current.fontScale.coerceAtLeast(1f)
     val (cardW, rowH) = GuideText.profileCardWidths(
         maxWidth = maxWidth,
         itemCount = list.size,
         hasExpand = onExpand != null,
         fontScale = fontScale,
     )
     // Framed rows use three quarters of the computed size, but never less than the
     // font-scaled minimum (itself capped by the available width).
     val cardWidth = cardMaxWidth?.let {
         (cardW.value * 0.75f).roundToInt().dp.coerceAtLeast(minOf(112.dp * fontScale, maxWidth))
     }
     val rowHeight = cardMaxWidth?.let {
         (rowH.value * 0.75f).roundToInt().dp.coerceAtLeast(minOf(88.dp * fontScale, maxWidth))
     }

     LazyRow(
      horizontalArrangement = Arrangement.spacedBy(6.dp),
      state = listState,
       modifier = Modifier
           .fillMaxWidth()
           .pointerInput(listState) {
               // Lets a horizontal drag scroll the row.
               detectHorizontalDragGestures { change, dragAmount ->
                   change.consume()
                   // The drag amount is negated so the content follows the finger: a rightward
                   // drag (positive) scrolls back toward the start. Consuming the change keeps
                   // outer gesture handlers from also reacting to the same drag.
                   listState.dispatchRawDelta(-dragAmount)
               }
           }
           .testTag("$tagPrefix:list"),
     ) {
         // No key is supplied, so items are identified by position. Each pair is split into an id,
         // which drives the preview lookup, selection, tag and click, and a label, which becomes
         // the card title.
         items(
            items = list,
                ) { (id, label) ->
          GuideText.choiceRowSlideIn(scroll).let { mod ->
           Box(modifier = mod, contentAlignment = Alignment.TopStart) {
            // An id missing from previews gets an empty preview. For example, id "a" with item
            // prefix "p" gets the tag "p:a". The click lambda is remembered against scroll,
            // onSelect and id, so it is rebuilt only when one of those changes.
            GuideText.SchemeTextCard(
             title = label,
             preview = previews[id] ?: "",
             selected = id == selectedId,
             tag = "$itemTagPrefix:$id",
             containerColor = containerColor,
             contentColor = contentColor,
             accentColor = accentColor,
             cardWidth = cardWidth,
             rowHeight = rowHeight,
             onClick = remember(scroll, onSelect, id) { { onSelect(id) } },
                                    )
           }
          }
         }
     }
  }

  // The composable lambda is compiled to a function taking the composer and change flags; forward to it.
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    scope: BoxWithConstraintsScope,
    composer: Composer,
    changed: Int
  ) {
     (content as (BoxWithConstraintsScope, Composer, Int) -> Unit)(scope, composer, changed)
 }}
