/*
 * Opens the skin-tone picker for a long-pressed emoji, given that emoji's layout coordinates. Slot
 * 0 of $panelCoords holds the panel's coordinates. The picker is only shown when both those
 * coordinates and the emoji's are attached.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class SkinTonePickerPlacementAction(
    val `$panelCoords`: Array<LayoutCoordinates?>,
    val `$onHapticFeedback`: (() -> Unit)?,
    val `$tones`: List<String>,
    val `$tonePicker`: MutableState<SkinTonePicker?>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(p1: LayoutCoordinates) {
        val coords = `$panelCoords`[0]
        // If the panel has not been recorded or either node is detached, nothing happens, and no
        // haptic feedback is given either.
        if (coords != null && coords.isAttached && p1.isAttached) {
            `$onHapticFeedback`?.invoke()
            // anchor the picker to the emoji's bounds inside the panel
            val anchorRect = coords.localBoundingBoxOf(p1, false)
            `$tonePicker`.value = SkinTonePicker(`$tones`, anchorRect)
        }
    }
}
