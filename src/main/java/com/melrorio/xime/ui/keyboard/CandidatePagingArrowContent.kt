/*
 * Draws the arrow icon inside a paging button's box. arrowUp picks the up or down arrow and its
 * fixed content description, and the tint is dimmed when the button is disabled.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.core.ImageReaderProxys
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.MathKt

class CandidatePagingArrowContent(
    val arrowUp: Boolean,
    val color: Color,
    val enabled: Boolean,
): Function3<BoxScope, Composer, Int, Unit> {
    override fun invoke(scope: BoxScope, composer: Composer, changed: Int) {
        val gapComposer = composer as GapComposer
        // The body runs unless Compose may skip it. With changed = 16 the second argument is
        // false, so skipping is allowed; with changed = 0 the body is forced to run.
        if (gapComposer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val icon = if (arrowUp) ImageReaderProxys.getKeyboardArrowUp() else MathKt.getKeyboardArrowDown()
            val contentDescription = if (arrowUp) {
                "上一页"
            } else {
                "下一页"
            }
            // A disabled arrow keeps the hue of color at 30% opacity, while an enabled one is
            // fully opaque.
            val tint = color.copy(alpha = if (enabled) 1f else 0.3f)
            IconKt.Icon_ww6aTOc_2(
                icon,
                contentDescription,
                Modifier.size(20.dp),
                tint,
                gapComposer,
                384,
                0
            )
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
