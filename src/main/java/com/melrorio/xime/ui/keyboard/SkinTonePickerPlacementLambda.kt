/*
 * Places the main content at the origin and the skin-tone picker at its computed offset. It is
 * used as the placement block of a layout that holds both.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

class SkinTonePickerPlacementLambda(
    val `$mainPlaceable`: Placeable,
    val `$pickerPlaceable`: Placeable,
    val `$pickerX`: Int,
    val `$pickerY`: Int,
) : (PlacementScope) -> Unit {
    override fun invoke(p1: PlacementScope) {
        with(p1) {
            `$mainPlaceable`.place(0, 0, 0.0f)
            // Both are placed at z-index 0, and the picker is placed second, so it draws above the
            // main content.
            `$pickerPlaceable`.place(`$pickerX`, `$pickerY`, 0.0f)
        }
    }
}
