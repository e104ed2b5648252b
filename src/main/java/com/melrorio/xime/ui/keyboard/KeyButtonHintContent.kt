/*
 * Draws one key's content inside its box constraints: a centered tinted icon, an optional one-line
 * hint above it, and the active flick preview label. Sizes come from the constraint width and
 * height. The shared flick state both fades the key body and supplies the preview text, so reading
 * it here recomposes the content on each flick update.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.FrostedGlassConfig

class KeyButtonHintContent(
  val scaleHint: Float,
  val density: Density,
  val flickState: MutableState<KeyFlickPreview?>,
  val colors: KeyboardKeyColors,
  val icon: Painter,
  val label: String?,
  val edge: HoneycombEdge?,
  val hintColor: Color,
  val config: FrostedGlassConfig,
  val fontFamily: FontFamily,
) : @Composable BoxWithConstraintsScope.() -> Unit {
  @Composable
  override fun invoke(scope: BoxWithConstraintsScope) {
    with(scope) {
      val maxWidth = this.maxWidth
      val maxHeight = this.maxHeight
      // The content scale feeds the hint size, where 10sp is the base hint size before adaptive
      // scaling.
      val scale = keyContentScale(this.maxWidth.value, this.maxHeight.value)
      val hintSp = 10f * adaptiveHintScale(scale)
      val iconSizeDp = keyIconSizeDp(maxWidth.value, maxHeight.value, scaleHint)
      val iconBottomDp = KeyboardKeyMetrics.LongPressMenuMargin
      val hintOffsetDp = KeyboardKeyMetrics.hintOffsetDp(maxHeight.value, hintSp, density.fontScale, scale)
      // Approximates half the hint's rendered height by scaling its sp size by the font scale and
      // reading the result as dp.
      val hintHalfHeightDp = hintSp * density.fontScale / 2f
      // The corner hint is only drawn when it clears the icon.
      val hintAboveIcon = (hintOffsetDp - hintHalfHeightDp) >= 0.375f * iconSizeDp + 1f

      // Without a flick preview the alpha falls back to 1, which leaves the icon and hint fully
      // opaque.
      Box(
        modifier = Modifier.fillMaxSize().graphicsLayer { alpha = flickState.value?.alpha ?: 1f },
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          painter = icon,
          contentDescription = null,
          modifier = Modifier.size(iconSizeDp.dp),
          tint = colors.foreground,
        )

        val textToShow =
          if (label?.isNotEmpty() == true && flickState.value?.text != label && edge == null && hintAboveIcon) {
            val prefs = LocalKeyboardInputPreferences.current
            if (!prefs.hideFunctionKeyHints) punctuationKeyLabel(label) else null
          } else {
            null
          }

        if (textToShow != null) {
          val cornerHintOpacity = LocalKeyboardInputPreferences.current.cornerHintOpacity
          Text(
            text = textToShow,
            modifier = Modifier.offset(y = (-hintOffsetDp).dp),
            color = keyHintColor(hintColor, config, 0.5f, cornerHintOpacity),
            fontSize = hintSp.sp,
            fontFamily = fontFamily,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = (hintSp * 1.2f).sp,
            maxLines = 1,
          )
        }
      }

      // This is drawn after the box, so the preview label sits over the faded key body.
      flickState.value?.let { state ->
        KeyFlickLabel(
          state,
          colors.foreground,
          maxWidth,
          maxHeight,
          hintSp,
          keyLabelSizeSp(state.text, KeyboardKeyMetrics.LabelSize.value, maxWidth.value, maxHeight.value, density.fontScale),
        )
      }
    }
  }
}
