/*
 * Draws one card of the profile row for a given index, with the same card setup as the row content
 * but with card width and row height already computed by the caller. As a function of
 * LazyItemScope, index, composer and flags, it can serve as an indexed item body. invoke forwards
 * all four values to the stored lambda.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * The list must cover every index that will be requested, because items[index] throws
 * IndexOutOfBoundsException for an index outside the ArrayList.
 */
internal class ProfileChoiceRowItemsLambda(
 private val items: ArrayList<Pair<String, String>>,
 private val scroll: ChoiceRowScroll,
 private val previews: Map<String, String>,
 private val selectedId: String,
 private val itemTagPrefix: String,
 private val containerColor: Color,
 private val contentColor: Color,
 private val accentColor: Color,
 private val cardWidth: Dp?,
 private val rowHeight: Dp?,
 private val onSelect: (String) -> Unit): Function4<LazyItemScope, Int, Composer, Int, Unit> {

  /**
   * The pair at the index gives the id, used for preview, selection, tag and click, and the label,
   * used as the title.
   */
  private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
         val (id, label) = items[index]
          GuideText.choiceRowSlideIn(scroll).let { mod ->
           Box(modifier = mod, contentAlignment = Alignment.TopStart) {
            // A missing preview becomes an empty string, and selection is a plain equality test
            // against selectedId. The remembered click lambda changes only when scroll, onSelect
            // or id changes.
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

  // The composable lambda is compiled to a function taking the composer and change flags; forward to it.
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
      (content as (LazyItemScope, Int, Composer, Int) -> Unit)(scope, index, composer, changed)
  }
}
