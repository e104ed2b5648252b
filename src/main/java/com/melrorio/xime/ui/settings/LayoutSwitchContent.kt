package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier

class LayoutSwitchContent(
    val checked: Boolean,
    val canChange: Boolean,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        val composer1 = composer as GapComposer
        // Runs when parameters changed or the composer cannot skip. Otherwise the whole group is
        // skipped.
        if (composer1.shouldExecute(changed and 1, (changed and 3) != 2)) {
            // 仅右侧留出 12 的内边距
            val modifier: Modifier = OffsetKt.`padding_qDBjuR0$default`(Modifier, 0.0f, 0.0f, 12.0f, 0.0f, 11)
            val colors = PluginEntries.settingsSwitchColors(composer1)
            // The change handler is null, so this switch only reflects checked. canChange decides
            // whether it looks enabled.
            CardKt.Switch(checked, null, modifier, canChange, colors, composer1, 432, 72)
        } else {
            composer1.skipToGroupEnd()
        }
    }
}
