/*
 * Re-runs either MenuItemButton or ToolbarButtonIcon with captured arguments when Compose
 * recomposes. The public constructor used to build the object fixes which one runs. Both
 * constructors fill the same fields, so invoke only casts item back to the type its classId
 * implies.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.keyboard.ToolbarButtonItem

// Recomposition callback for MenuItemButton (classId 0) or ToolbarButtonIcon (classId 1).
class MenuBarKtExternalSyntheticLambda11 private constructor(
    val classId: Int,
    val item: Any,
    val primaryColor: Color,
    val modifier: Modifier,
    val secondaryColor: Color,
    val active: Boolean,
    val changed: Int,
    val defaults: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Takes modifier before secondaryColor, matching ToolbarButtonIcon's order, and sets classId
     * 1.
     */
    constructor(
        item: ToolbarButtonItem,
        primaryColor: Color,
        modifier: Modifier,
        secondaryColor: Color,
        active: Boolean,
        changed: Int,
        defaults: Int,
    ) : this(1, item, primaryColor, modifier, secondaryColor, active, changed, defaults)

    override fun invoke(composer: Any?, flags: Any?): Any? {
        when (classId) {
            0 -> {
                val menuItem = item as MenuItem
                // The lowest bit of the stored changed flags is set before they are converted and
                // passed on; defaults goes through unchanged.
                val updateChangedFlags = updateChangedFlags(changed or 1)
                MenuItemButton(menuItem, primaryColor, secondaryColor, modifier, active, composer as Composer, updateChangedFlags, defaults)
                return Unit
            }
            else -> {
                val toolbarItem = item as ToolbarButtonItem
                val updateChangedFlags = updateChangedFlags(changed or 1)
                ToolbarButtonIcon(toolbarItem, primaryColor, modifier, secondaryColor, active, composer as Composer, updateChangedFlags, defaults)
                return Unit
            }
        }
    }

    /**
     * Takes secondaryColor before modifier, as MenuItemButton expects, and sets classId 0; the
     * private constructor puts both orders into one field layout.
     */
    constructor(
        item: MenuItem,
        primaryColor: Color,
        secondaryColor: Color,
        modifier: Modifier,
        active: Boolean,
        changed: Int,
        defaults: Int,
    ) : this(0, item, primaryColor, modifier, secondaryColor, active, changed, defaults)
}
