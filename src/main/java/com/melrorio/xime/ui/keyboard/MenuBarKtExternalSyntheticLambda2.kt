/*
 * Draws one menu item as a MenuItemButton, tagged with its id and colored by the state's
 * keyBgColor and contentColor. It first checks the item and modifier with the composer to decide
 * whether to draw or skip.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

// Item content of the menu bar: draws one tagged MenuItemButton.
class MenuBarKtExternalSyntheticLambda2(
    val state: MenuBarState,
    val contentColor: Color,
    val active: Boolean,
) : (Any?, Any?, Any?, Any?) -> Any? {
    override fun invoke(itemArg: Any?, modifierArg: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        val item = itemArg as MenuItem
        val modifier = modifierArg as Modifier
        val composer = composerArg as Composer
        val flags = flagsArg as Int
        var changed: Int
        // When flags and 6 is zero, the composer is asked whether item changed and 4 or 2 is
        // recorded; bit 8 selects changedInstance over changed.
        if ((flags and 6) == 0) {
            changed = (if (if ((flags and 8) == 0) composer.changed(item)
                else composer.changedInstance(item)) 4 else 2) or flags
        } else {
            changed = flags
        }
        if ((flags and 0x30) == 0) {
            changed = changed or (if (composer.changed(modifier)) 32 else 16)
        }
        // Example: flags 0 with the item changed and the modifier unchanged gives 20, and 20 and
        // 0x93 is 16, not 146, so the body runs.
        val parametersChanged = (changed and 0x93) != 146
        if (composer.shouldExecute(parametersChanged, changed and 1)) {
            val keyBgColor = state.keyBgColor
            val taggedModifier = modifier.testTag("menu-item:" + item.id)
            MenuItemButton(item, keyBgColor, contentColor, taggedModifier, active, composer, 8 or (changed and 0xe), 0)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
