/*
 * Draws the retype function key as a refresh icon centred in the key, with an optional short hint
 * label shifted upward above it. The icon size, hint font size and hint offset are all derived
 * from the key's own constraints, and the hint offset also takes the system font scale into
 * account. The label appears only when neither the caller nor the keyboard preferences hide it,
 * and only when the hint's lower edge would stay clear of the icon's upper edge.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.FrostedGlassConfig

/** Retype key: a refresh icon with an optional hint label above it. */
@Composable
fun RetypeKeyContent(
    contentColor: Color,
    hideHint: Boolean,
    frostedGlass: FrostedGlassConfig,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        val contentScale = keyContentScale(maxWidth, maxHeight)
        // The hint's base size is 10 sp, scaled by the adaptive factor, so smaller keys get
        // smaller hints.
        val hintFontSize = adaptiveHintScale(contentScale) * 10f
        val iconSize = keyIconSizeDp(maxWidth, maxHeight)
        // This one offset does two jobs: it sets the Text's upward shift and it is the distance
        // tested in the clearance check below.
        val hintOffset = KeyboardKeyMetrics.hintOffsetDp(maxHeight, hintFontSize, density.fontScale, contentScale)

        // The icon is drawn at 1.125 times the computed size, but the clearance check below
        // measures against iconSize itself.
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "重输",
            modifier = Modifier.size((iconSize * 1.125f).dp),
            tint = contentColor,
        )

        // The caller's hideHint wins outright, and the preference for hiding function key hints is
        // only read when the caller allows the hint.
        val showHint = if (!hideHint) {
            !LocalKeyboardInputPreferences.current.hideFunctionKeyHints
        } else {
            false
        }
        // Only draw the hint when it clears the icon.
        if (showHint && hintOffset - density.fontScale * hintFontSize / 2f >= iconSize * 0.375f + 1f) {
            // Worked case for the check above: hintOffset 20, fontScale 1 and hint size 10 give 20
            // − 5 = 15. An iconSize of 24 gives 24 × 0.375 + 1 = 10, and since 15 ≥ 10 the hint is
            // drawn.
            Text(
                text = "重输",
                modifier = Modifier.offset(y = (-hintOffset).dp),
                color = keyHintColor(
                    contentColor,
                    frostedGlass,
                    0.5f,
                    LocalKeyboardInputPreferences.current.cornerHintOpacity,
                ),
                fontSize = hintFontSize.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = AppFonts.keyLabelFontFamily,
                textAlign = TextAlign.Center,
                lineHeight = (hintFontSize * 1.2f).sp,
                maxLines = 1,
            )
        }
    }
}
