/*
 * Composes one caption page with a controller, an index and two Int callbacks. Kind 0 draws
 * CaptionChat, and any other kind draws CaptionTimeline.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class CaptionPageContent(
    val controller: CaptionController,
    val index: Int,
    val onFirst: (Int) -> Unit,
    val onSecond: (Int) -> Unit,
    changed: Int,
    val kind: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The constructor's changed parameter is not stored, and the changed argument of invoke is
        // not read; the flags come from updateChangedFlags(3465).
        val changedFlags = updateChangedFlags(3465)
        when (kind) {
            0 -> CaptionChat(controller, index, onFirst, onSecond, composer as Composer, changedFlags)
            else -> CaptionTimeline(controller, index, onFirst, onSecond, composer as Composer, changedFlags)
        }
        return Unit
    }
}
