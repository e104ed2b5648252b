/*
 * Wraps SettingsMainContent in an object of type (Composer?, Int) -> Unit. It holds the screen's
 * sixteen actions and the plugin change callback as fields. When invoked, it passes them to
 * SettingsMainContent in the same order without changing them.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.melrorio.xime.plugin.BuiltinPlugin
import com.melrorio.xime.ui.i18n.invokeComposable

class SettingsMainContentWrapper(
    private val action0: () -> Unit,
    private val action1: () -> Unit,
    private val action2: () -> Unit,
    private val action3: () -> Unit,
    private val action4: () -> Unit,
    private val action5: () -> Unit,
    private val action6: () -> Unit,
    private val action7: () -> Unit,
    private val action8: () -> Unit,
    private val action9: () -> Unit,
    private val action10: () -> Unit,
    private val action11: () -> Unit,
    private val action12: () -> Unit,
    private val action13: () -> Unit,
    private val action14: () -> Unit,
    private val action15: () -> Unit,
    private val onChange: (BuiltinPlugin) -> Unit,
) : Function2<Composer?, Int, Unit> {
    /**
     * The !! means a null composer throws NullPointerException before any content runs; the
     * composer is handed to invokeComposable, which runs the SettingsMainContent call.
     */
    override fun invoke(
        composer: Composer?,
        changed: Int
    ) {
        // The incoming changed flags are ignored.
        invokeComposable(composer!!) { SettingsMainContent(
            action0,
            action1,
            action2,
            action3,
            action4,
            action5,
            action6,
            action7,
            action8,
            action9,
            action10,
            action11,
            action12,
            action13,
            action14,
            action15,
            onChange,
        ) }
    }

}
