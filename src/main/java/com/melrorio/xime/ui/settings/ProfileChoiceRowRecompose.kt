/*
 * Captures every argument of one GuideText.ProfileChoiceRow call so the row can be run again with
 * the same values. invoke ignores the flags it receives. Instead it passes the captured changed
 * flags, with the lowest bit set, through updateChangedFlags to the stored lambda.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Each field mirrors one parameter of ProfileChoiceRow and is read unchanged on every re-run.
 */
internal class ProfileChoiceRowRecompose(
 private val selectedId: String,
 private val items: ArrayList<Pair<String, String>>,
 private val itemTagPrefix: String,
 private val modifier: Modifier,
 private val tagPrefix: String,
 private val containerColor: Color,
 private val contentColor: Color,
 private val accentColor: Color,
 private val previews: Map<String, String>,
 private val onExpand: (() -> Unit)?,
 private val cardMaxWidth: Dp?,
 private val onSelect: (String) -> Unit,
 private val changed: Int,
 // Default-argument mask of the original call; the captured arguments are already resolved.
 private val defaults: Int): Function2<Composer, Int, Unit> {

  /**
   * Every captured value is passed by name, so a re-run sees exactly the arguments of the original
   * call rather than any defaults that ProfileChoiceRow declares.
   */
  private val content: @Composable () -> Unit = {
      GuideText.ProfileChoiceRow(
          selectedId = selectedId,
          items = items,
          itemTagPrefix = itemTagPrefix,
          modifier = modifier,
          tagPrefix = tagPrefix,
          containerColor = containerColor,
          contentColor = contentColor,
          accentColor = accentColor,
          previews = previews,
          onExpand = onExpand,
          cardMaxWidth = cardMaxWidth,
          onSelect = onSelect,
      )
  }

  // Re-runs the row with the change flags captured at the original call.
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    composer: Composer,
    flags: Int
  ) {
      (content as (Composer, Int) -> Unit)(composer, updateChangedFlags(changed or 0x1))
  }}
