/*
 * One composable lambda with two forms, chosen by which constructor runs. The continuous-toggle
 * form restarts ToolPanelKt.VoicePillContinuous with its captured callback. The action form turns
 * a ToolbarAction into a MenuItem and draws it through MenuBarKt.MenuItemButton, filling the
 * available space. The target field holds either the toggle callback or the action, and classId
 * tells invoke which cast to apply.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import com.melrorio.xime.keyboard.ToolbarAction

/**
 * classId 0 recomposes the continuous-listening toggle, classId 1 draws a toolbar action as a menu button.
 */
class VoiceCollapsedPillLambda6 : Function2<Composer, Int, Unit> {
    /**
     * Set only by the constructors: 1 for the ToolbarAction form, 0 for the toggle form. invoke
     * branches on it before casting target.
     */
    val classId: Int
    val target: Any
    /**
     * The toggle form passes this straight to the toggle. The action form uses it to decide
     * whether the menu item shows a checked state at all.
     */
    val enabled: Boolean
    val pillColor: Long
    val accent: Long

    constructor(action: ToolbarAction, enabled: Boolean, pillColor: Long, accent: Long) {
        classId = 1
        target = action
        this.enabled = enabled
        this.pillColor = pillColor
        this.accent = accent
    }

    /**
     * The incoming changed value is not stored; restarts use their own fixed flags.
     */
    constructor(enabled: Boolean, pillColor: Long, accent: Long, onToggle: Function1<*, *>, changed: Int) {
        classId = 0
        this.enabled = enabled
        this.pillColor = pillColor
        this.accent = accent
        target = onToggle
    }

    override fun invoke(composer: Composer, changed: Int) {
        val captured = target
        when (classId) {
            0 -> {
                val onToggle = captured as Function1<*, *>
                // Restart flags are derived from the constant 1, not from the changed argument of
                // this invoke.
                val updatedFlags = Updater.updateChangedFlags(1)
                ToolPanelKt.VoicePillContinuous_RIQooxk(enabled, pillColor, accent, onToggle, composer, updatedFlags)
            }
            else -> {
                val action = captured as ToolbarAction
                val item = action.item
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val active = action.active
                    val stateText = ToolPanelKt.stateLabel(item, active)
                    // Disabled items pass null, not false, so no checked state is shown. For
                    // example, enabled=false with active=true still gives null, while enabled=true
                    // with active=false gives false.
                    val checked = if (enabled) active else null
                    // The click handler is remembered with no key, so it is created on first
                    // composition only and the same instance is kept for every later
                    // recomposition.
                    var onClick = gapComposer.rememberedValue()
                    if (onClick === Composer.Empty) {
                        onClick = KeyHintsLambda0(1)
                        gapComposer.updateRememberedValue(onClick)
                    }
                    val menuItem = MenuItem(stateText, onClick as Function0<*>, null, null, checked, item, null, false,
                            825)
                    val modifier = Modifier.fillMaxSize(1.0f)
                    MenuBarKt.MenuItemButton_DTcfvLk(menuItem, pillColor, accent, modifier, false, gapComposer, 3080,
                            16)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
        }
    }
}
