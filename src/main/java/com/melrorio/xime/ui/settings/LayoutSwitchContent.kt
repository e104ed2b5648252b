/*
 * Draws the switch of a layout row. Its onCheckedChange is null, so the switch only shows the
 * checked state, and toggling is handled elsewhere. It is disabled when canChange is false.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.invokeComposable

class LayoutSwitchContent(
    val checked: Boolean,
    val canChange: Boolean,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        val composer1 = composer as GapComposer
        // The switch is drawn unless changed masked with 3 equals 2. For example, changed = 2
        // skips to the end of the group.
        if (composer1.shouldExecute((changed and 3) != 2, changed and 1)) invokeComposable(composer1) {
            // 仅右侧留出 12 的内边距
            val modifier: Modifier = Modifier.padding(end = 12.dp)
            val colors = settingsSwitchColors()
            Switch(checked, null, modifier, enabled = canChange, colors = colors)
        } else {
            composer1.skipToGroupEnd()
        }
    }
}
