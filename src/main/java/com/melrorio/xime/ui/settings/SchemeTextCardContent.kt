/*
 * Draws one text card. A box carries an optional glass edge, a fixed or minimum size, a test tag,
 * and either a button-style click or radio-style selection. Inside the box, a column shows a small
 * dimmed header above one line of main text. The header is a settings icon when compact and the
 * label otherwise. A check mark overlays the top-end corner when the card is selected. invoke
 * forwards the composer and flags to the stored lambda.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text

/**
 * width and height are optional. Null width leaves the width to the content, and null height gives
 * a 48dp minimum instead of a fixed height. checkColor tints only the check mark.
 */
internal class SchemeTextCardContent(
 private val glass: Boolean,
 private val width: Dp?,
 private val height: Dp?,
 private val tag: String,
 private val compact: Boolean,
 private val onClick: () -> Unit,
 private val selected: Boolean,
 private val checkColor: Color,
 private val contentColor: Color,
 private val label: String,
 private val text: String): Function2<Composer, Int, Unit> {

  /**
   * Modifier order matters here. Size and tag come before the click or selection handler, so the
   * touch target covers the whole sized box. The padding comes after the handler, so it sits
   * inside the target rather than outside it. When compact, the card is a plain button with no
   * selected state for accessibility. Otherwise it acts as a radio option reporting selected.
   */
  private val content: @Composable () -> Unit = {
     Box(
              modifier = Modifier
               .then(if (glass) Modifier.liquidGlassEdge(14.dp) else Modifier)
               .then(if (width != null) Modifier.width(width) else Modifier)
               .then(if (height != null) Modifier.height(height) else Modifier.heightIn(min = 48.dp))
               .testTag(tag)
               .then(
                if (compact) Modifier.clickable(
                 role = Role.Button,
                 onClick = onClick,
                ) else Modifier.selectable(
                 selected = selected,
                 role = Role.RadioButton,
                 onClick = onClick,
                )
               )
               .padding(horizontal = if (compact) 4.dp else 10.dp, vertical = 3.dp),
              contentAlignment = Alignment.Center,
     ) {
      // The column adds 6dp of side padding only when not compact. Text therefore sits 16dp (10 +
      // 6) from each side of the card, but only 4dp (4 + 0) when compact.
      Column(
       modifier = Modifier.padding(horizontal = if (compact) 0.dp else 6.dp, vertical = 0.dp),
       verticalArrangement = Arrangement.Top,
       horizontalAlignment = Alignment.CenterHorizontally,
      ) {
       // Compact cards replace the text label with an icon, which keeps the header narrow.
       if (compact) {
           // The icon has no content description, so accessibility services skip it. Its 75% alpha
           // tint matches the non-compact label.
           Icon(
               imageVector = Icons.Default.Settings,
               contentDescription = null,
               modifier = Modifier.size(16.dp),
               tint = contentColor.copy(alpha = 0.75f),
           )
       } else {
           // The label is dimmed to 75% alpha and kept to one line, so it reads as secondary to
           // the main text below it.
           Text(
               label,
               color = contentColor.copy(alpha = 0.75f),
               style = MaterialTheme.typography.labelSmall,
               textAlign = TextAlign.Center,
               maxLines = 1,
           )
       }
       // The main text uses the full content color and is also limited to one line, so the card
       // height does not grow with long text.
       Text(
        text = text,
        color = contentColor,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
        maxLines = 1,
       )
      }
      // The check mark is a child of the box, not the column, so it overlays the top-end corner
      // inside the box padding instead of pushing the text aside.
      if (selected) {
       // A content description is set here, unlike on the header icon, so screen readers announce
       // the selected state.
       Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "已选中",
        modifier = Modifier
         .align(Alignment.TopEnd)
         .size(14.dp),
        tint = checkColor,
       )
      }
     }
  }

  // The composable lambda is compiled to a function taking the composer and change flags; forward to it.
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    composer: Composer,
    changed: Int
  ) {
     (content as (Composer, Int) -> Unit)(composer, changed)
 }}
