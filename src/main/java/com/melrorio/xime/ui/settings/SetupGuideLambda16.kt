/*
 * Wraps the setup guide screen as a composable function object. invoke takes the composer from its
 * caller and, through invokeComposable, composes SetupGuideScreen with the captured flag, the two
 * button callbacks and the selection callback. Every classId follows the same path.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.melrorio.xime.ui.i18n.invokeComposable

@Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:bracket-spacing")
class SetupGuideLambda16(
    private val flag: Boolean,
    private val onPrimary: () -> Unit,
    private val onSecondary: () -> Unit,
    private val onSelect: (String) -> Unit,
    changedFlags: Int,
    private val defaultFlags: Int,
    private val classId: Int,
) : (Composer, Int) -> Unit {
    @Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:bracket-spacing")

    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                val changedFlagsVar = updateChangedFlags(7)
                invokeComposable(composer) { PluginEntries.SetupGuideScreen(flag, onPrimary, onSecondary, onSelect) }
            }

            else -> {
                val changedFlagsVar = updateChangedFlags(7)
                invokeComposable(composer) { PluginEntries.SetupGuideScreen(flag, onPrimary, onSecondary, onSelect) }
            }
        }
    }
}
