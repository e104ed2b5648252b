/*
 * Wraps a call to PluginEntries.InputSection with the stored plan, enabled state and onSelect
 * callback so it can fill a composable slot.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.melrorio.xime.ui.i18n.invokeComposable
import com.melrorio.xime.model.InputPlan

public final class SetupGuideScreenLambda73 : Function2<Composer, Int, Unit> {
    val classId: Int
    val plan: InputPlan
    val enabled: Boolean
    val onSelect: Function1<Boolean, Unit>

    /**
     * classId is stored as given; the Int before it is not kept.
     */
    constructor(plan: InputPlan, enabled: Boolean, onSelect: Function1<Boolean, Unit>, ignored: Int, classId: Int) {
        this.classId = classId
        this.plan = plan
        this.enabled = enabled
        this.onSelect = onSelect
    }

    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                // The incoming changed value is not passed on.
                invokeComposable(composer) { PluginEntries.InputSection(plan, enabled, onSelect) }
            }
            else -> {
                // This branch makes the same call as branch 0, so classId has no effect on what is
                // drawn.
                invokeComposable(composer) { PluginEntries.InputSection(plan, enabled, onSelect) }
            }
        }
    }
}
