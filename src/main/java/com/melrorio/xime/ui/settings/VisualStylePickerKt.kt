/*
 * Two settings controls let the user preview and choose how keyboard keys look: the key corner
 * shape and the surface material style. `KeyShapePicker` maps a four-stop slider onto
 * `KEY_SHAPE_SLIDER_STOPS`. Its preview follows the drag live, but `onChange` is reported only
 * when the drag ends. `VisualStylePicker` lays out every offered style as a clickable card in rows
 * of two and reports the tapped style. Both draw their previews with the keyboard palette when
 * `LocalKeyboardPalette` supplies one, and fall back to Material theme colours otherwise.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.theme.KeyShape
import com.melrorio.xime.ui.theme.LocalKeyboardPalette
import com.melrorio.xime.ui.theme.LocalMaterialPalette
import com.melrorio.xime.ui.theme.MaterialPalette
import com.melrorio.xime.ui.theme.VisualStyle
import com.melrorio.xime.ui.theme.VisualStyles
import com.melrorio.xime.ui.theme.visualMaterial
import kotlin.math.roundToInt

/**
 * The order of this list is the slider order, so a stop's index is its slider position, from 0 to
 * 3.
 */
val KEY_SHAPE_SLIDER_STOPS = listOf(
  KeyShape.SHARP,
  KeyShape.SQUARE,
  KeyShape.ROUNDED,
  KeyShape.ROUNDER,
)

@Composable
fun KeyShapePicker(shape: KeyShape, onChange: (KeyShape) -> Unit) {
  val palette = LocalKeyboardPalette.current
  val currentStyle = VisualStyles.current
  val baseCornerRadius = KeysConfigHelper.keyboardKeyConfig.cornerRadius
  val stops = KEY_SHAPE_SLIDER_STOPS
  // Keyed on `shape`, so the slider resets whenever the caller passes a new shape. A shape missing
  // from the stops gives `indexOf` -1, which is coerced to 0 and shows as the first stop.
  var sliderValue by remember(shape) { mutableFloatStateOf(stops.indexOf(shape).coerceAtLeast(0).toFloat()) }
  // Follows the raw drag value, so the title, preview and labels update before release. For
  // example, a value of 1.6 rounds to 2 and selects `ROUNDED`. The clamp keeps the index within 0
  // to 3.
  val selectedShape = stops[sliderValue.roundToInt().coerceIn(0, stops.lastIndex)]

  Column(
    modifier = Modifier.settingsSearchAnchor("按键形状", 6.dp, 6.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      text = "按键形状：${selectedShape.title}",
      style = MaterialTheme.typography.labelLarge,
      color = MaterialTheme.colorScheme.primary,
    )
    Text(
      text = "所有布局的按键一起改。",
      style = MaterialTheme.typography.bodySmall,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The preview radius is derived from the configured base corner radius for the stop under the
    // thumb, not from the committed `shape`.
    val radius = selectedShape.radius(baseCornerRadius)
    // Each preview colour prefers the keyboard palette, which may be null, and otherwise uses the
    // Material colour scheme.
    val previewBackground = palette?.background ?: MaterialTheme.colorScheme.surface
    val previewAccent = palette?.accent ?: MaterialTheme.colorScheme.primary
    val previewKey = palette?.key ?: MaterialTheme.colorScheme.surfaceContainerHigh
    val previewText = palette?.text ?: MaterialTheme.colorScheme.onSurface
    // Overrides `LocalMaterialPalette` inside the preview only, using the same background and
    // accent the preview is painted with.
    CompositionLocalProvider(LocalMaterialPalette provides MaterialPalette(previewBackground, previewAccent)) {
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .testTag("key-shape-preview")
          .clip(RoundedCornerShape(16.dp))
          .background(previewBackground)
          .border(1.dp, previewAccent.copy(alpha = 0.24f), RoundedCornerShape(16.dp))
          .padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.Top,
      ) {
        // Sample keys share the width equally and are clipped to the previewed radius before the
        // material is drawn.
        listOf("A", "S", "D", "F").forEach { label ->
          Box(
            modifier = Modifier
              .weight(1f)
              .height(42.dp)
              .clip(RoundedCornerShape(radius.dp))
              .background(previewKey)
              .visualMaterial(currentStyle, radius.dp),
            contentAlignment = Alignment.Center,
          ) {
            Text(text = label, color = previewText, fontSize = 16.sp)
          }
        }
      }
    }
    // Over a 0 to 3 range, `steps` of `size - 2` (here 2) leaves four positions, one per stop.
    Slider(
      value = sliderValue,
      onValueChange = { sliderValue = it },
      onValueChangeFinished = {
        // Snap to the nearest stop and report it
        val next = stops[sliderValue.roundToInt().coerceIn(0, stops.lastIndex)]
        if (next != shape) onChange(next)
        sliderValue = stops.indexOf(next).coerceAtLeast(0).toFloat()
      },
      valueRange = 0f..stops.lastIndex.toFloat(),
      steps = stops.size - 2,
      modifier = Modifier
        .fillMaxWidth()
        .testTag("key-shape-slider")
        .semantics { contentDescription = "按键形状：${selectedShape.title}" },
    )
    // Spreads the stop titles evenly under the slider and highlights the one currently under the
    // thumb.
    Row(
      modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top,
    ) {
      stops.forEach { item ->
        Text(
          text = item.title,
          style = MaterialTheme.typography.bodySmall,
          color = if (item == selectedShape) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
      }
    }
  }
}

/**
 * Unlike `KeyShapePicker`, it commits on every tap, including a tap on the style that is already
 * selected.
 */
@Composable
fun VisualStylePicker(
  style: VisualStyle,
  onChange: (VisualStyle) -> Unit,
) {
  val palette = LocalKeyboardPalette.current
  // Converted to Float so it can be used with `.dp`. The cards preview materials at the base
  // radius, ignoring the chosen key shape.
  val baseCornerRadius = KeysConfigHelper.keyboardKeyConfig.cornerRadius.toFloat()

  Column(
    modifier = Modifier.settingsSearchAnchor("视觉样式", 6.dp, 6.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Text(
      text = "视觉样式",
      style = MaterialTheme.typography.labelLarge,
      color = MaterialTheme.colorScheme.primary,
    )
    Text(
      text = "只改材质，颜色跟随主题。",
      style = MaterialTheme.typography.bodySmall,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
    )

    // Groups the offered styles in pairs, one row per pair. For example, five styles give rows of
    // 2, 2 and 1.
    VisualStyle.offered.chunked(2).forEach { styles ->
      Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
      ) {
        styles.forEach { candidate ->
          val previewBackground = palette?.background ?: MaterialTheme.colorScheme.surface
          val previewAccent = palette?.accent ?: MaterialTheme.colorScheme.primary
          val previewKey = palette?.key ?: MaterialTheme.colorScheme.surfaceContainerHigh
          val previewText = palette?.text ?: MaterialTheme.colorScheme.onSurface
          // Each card gets its own `LocalMaterialPalette` matching the colours it is drawn with.
          CompositionLocalProvider(LocalMaterialPalette provides MaterialPalette(previewBackground, previewAccent)) {
            // The selected card is marked for accessibility and shown with a 2.dp full-opacity
            // accent border. Other cards get a 1.dp border at 0.24 alpha.
            Column(
              modifier = Modifier
                .weight(1f)
                .testTag("visual-style-${candidate.id}")
                .semantics { selected = candidate == style }
                .clip(RoundedCornerShape(16.dp))
                .background(previewBackground)
                .border(
                  width = if (candidate == style) 2.dp else 1.dp,
                  color = previewAccent.copy(alpha = if (candidate == style) 1f else 0.24f),
                  shape = RoundedCornerShape(16.dp),
                )
                .clickable { onChange(candidate) }
                .padding(10.dp),
              verticalArrangement = Arrangement.spacedBy(8.dp),
              horizontalAlignment = Alignment.Start,
            ) {
              // A sample candidate bar drawn with the card's own material. Its text uses the
              // palette's candidate colour when available.
              Text(
                text = "拼音    你好",
                fontSize = 13.sp,
                color = palette?.candidateText ?: previewText,
                modifier = Modifier
                  .fillMaxWidth()
                  .heightIn(min = 36.dp)
                  .visualMaterial(candidate, 6.dp, 1)
                  .padding(horizontal = 7.dp, vertical = 6.dp),
              )
              Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top,
              ) {
                // Three sample keys per card, compared with four in the shape preview, to fit
                // half-width cards.
                listOf("A", "S", "D").forEach { label ->
                  Box(
                    modifier = Modifier
                      .weight(1f)
                      .height(42.dp)
                      .clip(RoundedCornerShape(baseCornerRadius.dp))
                      .background(previewKey)
                      .visualMaterial(candidate, baseCornerRadius.dp),
                    contentAlignment = Alignment.Center,
                  ) {
                    Text(text = label, fontSize = 16.sp, color = previewText)
                  }
                }
              }
              // Appends a selected marker to the title of the current style only.
              Text(
                text = "${candidate.title}${if (candidate == style) " · 已选" else ""}",
                style = MaterialTheme.typography.labelLarge,
                color = previewText,
              )
            }
          }
        }

        // A lone final card would otherwise stretch across the whole row. The weighted spacer
        // keeps it at half width, aligned with the cards above.
        if (styles.size == 1) {
          Spacer(modifier = Modifier.weight(1f))
        }
      }
    }
  }
}
