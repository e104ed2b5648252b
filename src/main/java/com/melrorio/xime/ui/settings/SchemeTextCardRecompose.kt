/*
 * Captures the arguments of one GuideText.SchemeTextCard call so the card can be run again
 * unchanged. The flags passed to invoke are ignored. The captured changed flags, with the lowest
 * bit set, go through updateChangedFlags to the stored lambda.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Every field is handed back to SchemeTextCard as it was captured. compact is passed explicitly,
 * so the re-run never relies on that parameter's default.
 */
internal class SchemeTextCardRecompose(
 private val title: String,
 private val preview: String,
 private val selected: Boolean,
 private val tag: String,
 private val containerColor: Color,
 private val contentColor: Color,
 private val accentColor: Color,
 private val compact: Boolean,
 private val cardWidth: Dp?,
 private val rowHeight: Dp?,
 private val onClick: () -> Unit,
 private val changed: Int,
 // Default-argument mask of the original call; the captured arguments are already resolved.
 private val defaults: Int): Function2<Composer, Int, Unit> {

  /**
   * Named arguments reproduce the original call exactly, including the nullable card width and row
   * height, which the card uses to pick a fixed size or its own sizing.
   */
  private val content: @Composable () -> Unit = {
        GuideText.SchemeTextCard(
         title = title,
         preview = preview,
         selected = selected,
         tag = tag,
         containerColor = containerColor,
         contentColor = contentColor,
         accentColor = accentColor,
         compact = compact,
         cardWidth = cardWidth,
         rowHeight = rowHeight,
         onClick = onClick,
        )
  }

  // Re-runs the card with the change flags captured at the original call.
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    composer: Composer,
    flags: Int
  ) {
        (content as (Composer, Int) -> Unit)(composer, updateChangedFlags(changed or 0x1))
  }
}
