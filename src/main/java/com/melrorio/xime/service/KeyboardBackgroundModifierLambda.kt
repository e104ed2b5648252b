/*
 * Produces the keyboard background Modifier inside a replace group. kind only chooses between two
 * group keys; the modifier built is the same for both. It is assigned inside invokeComposable and
 * returned once the group has ended, built from the scheme's keyboard background, the enabled
 * flag, a color and the frosted-glass config.
 */
package com.melrorio.xime.service

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.ui.i18n.invokeComposable
import com.melrorio.xime.ui.theme.keyboardBackground
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.ui.theme.KeyboardColorScheme

internal class KeyboardBackgroundModifierLambda(
    private val scheme: KeyboardColorScheme,
    private val enabled: Boolean,
    private val radius: Long,
    private val config: FrostedGlassConfig,
    private val kind: Int,
) : Function2<Composer?, Int, kotlin.Any?> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) = when (kind) {
        0 -> {
            // The distinct group key keeps the two branches apart in the slot table, so a change
            // of kind replaces the group instead of reusing its slots.
            composer!!.startReplaceGroup(-1155806917)
            var modifier: Modifier = Modifier
            invokeComposable(composer) {
                // radius is reinterpreted bit for bit as a packed Color through toULong, so the
                // Long must hold a Color's packed value and not a length.
                modifier = Modifier.keyboardBackground(scheme.keyboardBackground, enabled, Color(radius.toULong()), config, slot = null)
            }
            composer.endReplaceGroup()
            modifier
        }

        else -> {
            composer!!.startReplaceGroup(2080059212)
            var modifier: Modifier = Modifier
            invokeComposable(composer) {
                modifier = Modifier.keyboardBackground(scheme.keyboardBackground, enabled, Color(radius.toULong()), config, slot = null)
            }
            composer.endReplaceGroup()
            modifier
        }
    }
}
