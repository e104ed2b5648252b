/*
 * Restart lambda that calls ClipboardSettingsRow again with its captured arguments and the
 * composer it is handed, so the row can be recomposed by itself.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import kotlin.jvm.functions.Function2

internal class ClipboardSettingsRowLambda(
    private val visible: Boolean,
    private val enabled: Boolean,
    private val modifier: Modifier,
    private val divider: Boolean,
    private val label: ComposableLambda,
    private val changed: Int,
    private val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int,
    ) {
        // Setting bit 1 in the captured changed flags, passed through updateChangedFlags, makes
        // the restarted row re-run its body. The default flags pass through unchanged.
        ClipboardSettingsRow(
            visible,
            enabled,
            modifier,
            divider,
            label,
            p1,
            updateChangedFlags(changed or 1),
            defaultFlags,
        )
    }
}
