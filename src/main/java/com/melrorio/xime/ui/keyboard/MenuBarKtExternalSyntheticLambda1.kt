/*
 * Stores layout measurements and supplies a drag offset for an InlineQuickActionEditor, with
 * classId choosing the callback. Ids 0, 1, 2 and the default record the measured element's bounds
 * in root space into menuArea, toolbarArea or menuSize. Id 3 fills saveBounds, id 4 returns the
 * offset and id 5 keeps the raw coordinates in rootCoordinates.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

// Layout and offset callbacks of the inline quick action editor; classId picks the callback.
class MenuBarKtExternalSyntheticLambda1(
    val editor: InlineQuickActionEditor?,
    val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (classId) {
            0 -> {
                val coordinates = arg as LayoutCoordinates
                // With no editor, ids 0, 1, 2 and the default do nothing, while ids 3, 4 and 5
                // throw through the non-null assertion.
                if (editor != null) {
                    // localBoundingBoxOf with clipBounds true gives the element's box in the
                    // root's space, clipped by its ancestors.
                    editor.menuArea = coordinates.findRootCoordinates().localBoundingBoxOf(coordinates, true)
                }
                return Unit
            }
            1 -> {
                val coordinates = arg as LayoutCoordinates
                if (editor != null) {
                    editor.toolbarArea = coordinates.findRootCoordinates()
                        .localBoundingBoxOf(coordinates, true)
                }
                return Unit
            }
            2 -> {
                val coordinates = arg as LayoutCoordinates
                if (editor != null) {
                    editor.toolbarArea = coordinates.findRootCoordinates()
                        .localBoundingBoxOf(coordinates, true)
                }
                return Unit
            }
            3 -> {
                val coordinates = arg as LayoutCoordinates
                val rect: Rect = coordinates.findRootCoordinates().localBoundingBoxOf(coordinates, true)
                editor!!.saveBounds = rect
                return Unit
            }
            4 -> {
                // Pointer position in local space, shifted by where the drag started.
                val offset = editor!!.toLocal(editor.pointer) - editor.grabOffset
                // Example: a local pointer of (120.6, 40.2) with grabOffset (20, 10) gives (100.6,
                // 30.2), which rounds to IntOffset(101, 30).
                return IntOffset(offset.x.roundToInt(), offset.y.roundToInt())
            }
            5 -> {
                editor!!.rootCoordinates = arg as LayoutCoordinates
                return Unit
            }
            else -> {
                val coordinates = arg as LayoutCoordinates
                if (editor != null) {
                    val rect = coordinates.findRootCoordinates().localBoundingBoxOf(coordinates, true)
                    // A box with zero width or height is skipped, so a collapsed layout keeps the
                    // last nonzero menuSize.
                    if (rect.right - rect.left > 0.0f && rect.bottom - rect.top > 0.0f) {
                        editor.menuSize = rect.size
                    }
                }
                return Unit
            }
        }
    }
}
