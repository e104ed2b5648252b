/*
 * Draws a small demo of swiping on keys, switching every part on the pressed flag: six letter
 * tiles, a sideways hint beside them, a LegendField and a caption. Pressed tiles take the accent
 * color at alpha 0.30 and idle ones the idle color; the hint, the LegendField label and the accent
 * caption appear only while pressed. Call invoke from inside a Column, passing its scope.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

internal class SlideGuideContent(
    private val pressed: Boolean,
    private val accent: Color,
    private val idle: Color,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Six fixed letters with the index ignored; each tile is 22 by 26 dp with 3.dp
                    // gaps.
                    listOf("q", "w", "e", "r", "t", "y").forEachIndexed { _, k ->
                        Box(
                            modifier = Modifier
                                .size(22.dp, 26.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .background(if (pressed) accent.copy(alpha = 0.30f) else idle),
                            contentAlignment = Alignment.Center,
                        ) { Text(k, color = MaterialTheme.colorScheme.onSurface, fontSize = 12.sp) }
                    }
                    // The hint sits in the same Row after the tiles and is kept to one line.
                    val hint = if (pressed) "  ←  手指横扫  →" else ""
                    Text(hint, color = accent, fontSize = 12.sp, maxLines = 1)
                }
                // Gets a label only while pressed and null otherwise.
                LegendField(if (pressed) "光标" else null)
                Text(
                    if (pressed) "在按键上左右滑，光标跟着走；滑行输入这时用不了" else "按键上滑动照常输入，只有按住空格能移光标",
                    color = if (pressed) accent else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    maxLines = 2,
                )
            }
    }
}
