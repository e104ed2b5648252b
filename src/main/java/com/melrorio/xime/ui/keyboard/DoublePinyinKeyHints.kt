/*
 * Draws double-pinyin hints on keyboard keys and works out how big the finals text can be.
 * fitDoublePinyinFinals chooses a font size and a one- or two-line split for a key's finals, then
 * returns the lines, the size and the height they use. The two face composables draw those lines
 * at the bottom of the key, and corner labels are drawn through CornerText. Hint maps are supplied
 * through LocalDoublePinyinKeyHints and are read by forKey using the lowercased single character.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only a one-character label can return true: it must lowercase to a Latin letter or be a key of
 * the map. "A" gives true, ";" gives true only if ';' is mapped, and "" or "ab" give false.
 */
fun String.hidesCornerLabels(map: Map<Char, DoublePinyinKeyHint>): Boolean {
  val ch = singleOrNull()?.lowercaseChar() ?: return false
  return ch in 'a'..'z' || ch in map
}

/** 按宽高求韵母字号；单行字号不足最大字号 0.85 倍时尝试拆成两行。 */
fun fitDoublePinyinFinals(
    widthDp: Float,
    heightDp: Float,
    maxSp: Float,
    density: Float,
    fontScale: Float,
    finals: List<String>,
): DoublePinyinFinalsLayout? {
  // A null result means there are no finals to draw.
  if (finals.isEmpty() || widthDp <= 0f || heightDp <= 0f) return null
  // The size is the smallest of three limits: maxSp, the width fit for the longest line and the
  // height fit. The height fit takes 2 off heightDp and allows 1.15 line height per line.
  fun size(lines: List<String>): Float {
    val maxChars = lines.maxOf { it.length }
    return minOf(
        maxSp,
        minOf(
            widthDp / (maxChars.coerceAtLeast(1) * fontScale * density),
            (heightDp - 2f) / (lines.size * 1.15f * density),
        ),
    )
  }
  var lines = listOf(finals.joinToString(" "))
  var sz = size(lines)
  // Example: width 40, height 20, maxSp 12, density 2, fontScale 1, finals ang and eng. One line
  // of 7 chars gives 40/14 ≈ 2.86, which is below 10.2, so a split is tried. Two lines of 3 chars
  // give min(6.67, 18/4.6 ≈ 3.91) = 3.91, which is larger, so the split is kept.
  if (finals.size > 1 && sz < maxSp * 0.85f) {
    // The count rounds up, so with an odd count the first line gets the extra final: 3 finals
    // split 2 and 1.
    val mid = (finals.size + 1) / 2
    val twoLines = listOf(finals.take(mid).joinToString(" "), finals.drop(mid).joinToString(" "))
    val sz2 = size(twoLines)
    // The split is kept only when it gives a strictly larger size.
    if (sz2 > sz) {
      lines = twoLines
      sz = sz2
    }
  }
  // The 6sp floor applies after the fit, and the used height is worked out from the floored size.
  // In the example this gives 2·6·1.15·2 + 2 = 29.6.
  val fontSp = sz.coerceAtLeast(6f)
  val usedHeight = lines.size * fontSp * 1.15f * density + 2f
  return DoublePinyinFinalsLayout(lines, fontSp, usedHeight)
}

/** 单行角标文字：行高为字号 1.2 倍（随字体缩放），超出部分裁剪。 */
@Composable
internal fun CornerText(
    text: String,
    fontSp: Float,
    color: Color,
    initials: FontWeight,
    fontFamily: FontFamily,
    modifier: Modifier,
) {
  // The Box height is this sp line height times fontScale, taken as dp, and clipToBounds cuts off
  // any glyphs that go past it.
  val tokenHeightSp = fontSp * 1.2f
  val density = LocalDensity.current
  Box(
      modifier =
          modifier
              .height((tokenHeightSp * density.fontScale).dp)
              .clipToBounds()
              .testTag("double-pinyin-corner"),
      contentAlignment = Alignment.Center,
  ) {
    Text(
        text = text,
        modifier = Modifier.wrapContentHeight(),
        color = color,
        fontSize = fontSp.sp,
        fontWeight = initials,
        fontFamily = fontFamily,
        lineHeight = tokenHeightSp.sp,
        softWrap = false,
        maxLines = 1,
    )
  }
}

/**
 * 键面四角：左上首拼、右上 [topText]、左下 [downText]；韵母在底部居中，
 * [DoublePinyinCornerLayout.finalsAtEnd] 时改为右下对齐。
 */
@Composable
internal fun DoublePinyinCornerFace(
    hint: DoublePinyinKeyHint?,
    layout: DoublePinyinCornerLayout,
    topText: String?,
    downText: String?,
    initialColor: Color,
    finalsColor: Color,
    topColor: Color,
    downColor: Color,
    family: FontFamily,
) {
  val finalsAtEnd = layout.finalsAtEnd
  val initial = hint?.initial
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    if (initial != null) {
      CornerText(
          initial,
          layout.topSp,
          color = initialColor,
          initials = FontWeight.Medium,
          fontFamily = family,
          modifier = Modifier.align(Alignment.TopStart).padding(start = 3.dp, top = 2.dp),
      )
    }
    topText?.let {
      CornerText(
          it,
          layout.topSp,
          color = topColor,
          initials = FontWeight.Medium,
          fontFamily = family,
          modifier = Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 3.dp),
      )
    }
    downText?.let {
      CornerText(
          it,
          layout.downSp,
          color = downColor,
          initials = FontWeight.Normal,
          fontFamily = family,
          modifier = Modifier.align(Alignment.BottomStart).padding(start = 3.dp, bottom = 2.dp),
      )
    }
    // When finalsAtEnd is set, the finals are aligned bottom-end with 3dp end padding; otherwise
    // they are centred at the bottom. The 1.15 line height matches the factor
    // fitDoublePinyinFinals uses.
    layout.finals?.let { lay ->
      val fontSp = lay.fontSp
      Column(
          modifier =
              Modifier
                  .align(if (finalsAtEnd) Alignment.BottomEnd else Alignment.BottomCenter)
                  .padding(
                      end = if (finalsAtEnd) 3.dp else 0.dp,
                      bottom = 2.dp,
                  ),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment =
              if (finalsAtEnd) Alignment.End else Alignment.CenterHorizontally,
      ) {
        for (line in lay.lines) {
          Text(
              text = line,
              color = finalsColor,
              fontSize = fontSp.sp,
              fontWeight = FontWeight.Normal,
              fontFamily = family,
              textAlign = if (finalsAtEnd) TextAlign.End else TextAlign.Center,
              lineHeight = (fontSp * 1.15f).sp,
              softWrap = false,
              maxLines = 1,
          )
        }
      }
    }
  }
}

/**
 * Unlike the corner face, this face puts the initial at the top-right, uses the caller's fontSize
 * with a 1.2 line height, and always centres the finals.
 */
@Composable
internal fun DoublePinyinKeyHintFace(
    hint: DoublePinyinKeyHint,
    layout: DoublePinyinFinalsLayout?,
    fontSize: TextUnit,
    initialColor: Color,
    finalsColor: Color,
    family: FontFamily,
) {
  val initial = hint.initial
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
    if (initial != null) {
      Text(
          text = initial,
          modifier = Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 5.dp),
          color = initialColor,
          fontSize = fontSize,
          fontWeight = FontWeight.Medium,
          fontFamily = family,
          lineHeight = (fontSize.value * 1.2f).sp,
          softWrap = false,
          maxLines = 1,
      )
    }
    layout?.let { lay ->
      val fontSp = lay.fontSp
      Column(
          modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 2.dp),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        for (line in lay.lines) {
          Text(
              text = line,
              color = finalsColor,
              fontSize = fontSp.sp,
              fontWeight = FontWeight.Normal,
              fontFamily = family,
              textAlign = TextAlign.Center,
              lineHeight = (fontSp * 1.15f).sp,
              softWrap = false,
              maxLines = 1,
          )
        }
      }
    }
  }
}

/**
 * The default is an empty map, so with no provider forKey returns null and hidesCornerLabels is
 * true only for letters.
 */
val LocalDoublePinyinKeyHints = staticCompositionLocalOf<Map<Char, DoublePinyinKeyHint>> { emptyMap() }

/**
 * 单字符键时返回其补全项（否则 null）。
 */
fun String.forKey(map: Map<Char, DoublePinyinKeyHint>): DoublePinyinKeyHint? =
    singleOrNull()?.let { map[it.lowercaseChar()] }

/** 估算文字宽度（em）：CJK 字符记 1，数字记 0.6，其余记 0.62。 */
internal fun cornerTextEm(text: String?): Float {
  // A null text counts as empty and gives 0. "ang" gives 3 × 0.62 = 1.86.
  var em = 0.0
  for (ch in text ?: "") {
    em +=
        when {
          // Any code point from 0x2E80 upward counts as full width.
          ch.code >= 0x2E80 -> 1.0
          ch.isDigit() -> 0.6
          else -> 0.62f.toDouble()
        }
  }
  return em.toFloat()
}

/**
 * Every 'v' is replaced, so "ve" becomes "üe".
 */
internal fun doublePinyinFinalLabel(raw: String): String = raw.replace('v', 'ü')
