/*
 * Wraps a labelled guide switch in a Compose lambda so it can be passed where a composable slot is
 * expected. The first constructor yields classId 0, which calls GuideSwitchRow; the second yields
 * 1, which calls HardwareOption and passes flags on as a separate argument. Neither branch uses
 * the incoming changed value.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

public final class SetupGuideScreenLambda6 : Function2<Composer, Int, Unit> {
    val classId: Int
    val label: String
    val description: String
    val checked: Boolean
    val hint: String
    val onCheckedChange: Function1<Boolean, Unit>
    val flags: Int

    constructor(
        flags: Int, label: String, description: String, hint: String,
        onCheckedChange: Function1<Boolean, Unit>, checked: Boolean
    ) {
        this.classId = 0
        this.label = label
        this.description = description
        this.checked = checked
        this.hint = hint
        this.onCheckedChange = onCheckedChange
        this.flags = flags
    }

    /**
     * The Int after onCheckedChange is not stored.
     */
    constructor(
        label: String, description: String, checked: Boolean, hint: String,
        onCheckedChange: Function1<Boolean, Unit>, ignored: Int, flags: Int
    ) {
        this.classId = 1
        this.label = label
        this.description = description
        this.checked = checked
        this.hint = hint
        this.onCheckedChange = onCheckedChange
        this.flags = flags
    }

    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                // Sets bit 0 on the stored flags before updateChangedFlags; for example, flags 4
                // becomes 5.
                PluginEntries.GuideSwitchRow(
                    Updater.updateChangedFlags(flags or 1), composer, label, description, hint,
                    onCheckedChange, checked
                )
            }
            else -> {
                // Here the flags are a constant, while the stored flags goes unmodified as the
                // last argument.
                val updateChangedFlags = Updater.updateChangedFlags(55)
                GuideText.HardwareOption(
                    label, description, checked, hint, onCheckedChange, composer, updateChangedFlags, flags
                )
            }
        }
    }
}
