/*
 * One composable content lambda that draws one of four icon or illustration composables in the
 * given color, chosen by classId. content is cast to the type that branch needs, so a mismatched
 * id and content throws ClassCastException. Every branch passes updateChangedFlags(1) and does not
 * use the incoming changed value.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.material3.internal.FloatProducer
import androidx.compose.material3.internal.Icons
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color
import coil.util._FileSystems
import com.melrorio.xime.settings.BackgroundMotionEffect
import com.melrorio.xime.ui.settings.MotionIllustration

@Suppress("FunctionName", "ktlint", "UNCHECKED_CAST")
internal class KeyboardViewKtLambda231(
    private val classId: Int,
    private val content: Any?,
    private val color: Color,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> PinCardIconView(content as PinCardIcon, color, composer, updateChangedFlags(1))
            1 -> Icons.Filled.Decoration_Iv8Zu3U(
                color,
                content as Function2<Composer, Int, Unit>,
                composer,
                updateChangedFlags(1),
            )
            // Id 2 draws a progress indicator fed by a FloatProducer. Any id other than 0, 1 or 2
            // falls through to the motion illustration.
            2 -> _FileSystems.CircularArrowProgressIndicator_RPmYEkk(
                content as FloatProducer,
                color,
                composer,
                updateChangedFlags(1),
            )
            else -> MotionIllustration(content as BackgroundMotionEffect, color, composer, updateChangedFlags(1))
        }
    }
}
