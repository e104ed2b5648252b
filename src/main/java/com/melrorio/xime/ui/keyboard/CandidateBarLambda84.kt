/*
 * Renders one half of the toolbar for a given action width and toolbar width. It passes the
 * alternates, visuals, selected index, divider width, recognition state and reorder callback to
 * ToolbarHalf. Both classId branches run the same change checks and the same call, differing only
 * in the final boolean argument: false for classId 0 and true for any other value. When the
 * composer allows skipping, the group is skipped instead.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.speech.RecognitionState

class CandidateBarLambda84(
    val alternates: List<String>,
    val visuals: CandidateBarVisuals,
    val selectedIndex: Long,
    val dividerWidth: Float,
    val state: RecognitionState,
    val callbacks: CandidateBarCallbacks,
    val classId: Int,
) : Function4<Dp, Dp, Composer, Int, Unit> {

    override fun invoke(actionW: Dp, toolbarW: Dp, composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                // If the caller did not report actionW's change state, the composer compares its
                // float value; toolbarW gets the same treatment next.
                var flags = if ((changed and 6) == 0) {
                    changed or (if (composer.changed(actionW.value)) 4 else 2)
                } else {
                    changed
                }
                if ((changed and 0x30) == 0) {
                    flags = flags or (if (composer.changed(toolbarW.value)) 32 else 16)
                }
                val shouldRender = (flags and 0x93) != 146
                if (composer.shouldExecute(flags and 1, shouldRender)) {
                    val onReorderToolbar = callbacks.onReorderToolbar
                    // The shifted flags pass parts of this call's change state on inside
                    // ToolbarHalf's own mask.
                    val shifted = flags shl 18
                    ToolbarHalf(
                        alternates, visuals, selectedIndex, dividerWidth, state, onReorderToolbar,
                        actionW.value, toolbarW.value, false, composer,
                        (shifted and 0x380000) or 0x6000000 or (shifted and 0x1c00000)
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                var flags = if ((changed and 6) == 0) {
                    changed or (if (composer.changed(actionW.value)) 4 else 2)
                } else {
                    changed
                }
                if ((changed and 0x30) == 0) {
                    flags = flags or (if (composer.changed(toolbarW.value)) 32 else 16)
                }
                val shouldRender = (flags and 0x93) != 146
                if (composer.shouldExecute(flags and 1, shouldRender)) {
                    val onReorderToolbar = callbacks.onReorderToolbar
                    val shifted = flags shl 18
                    // This is the same call as in branch 0 apart from the final boolean, which is
                    // true here.
                    ToolbarHalf(
                        alternates, visuals, selectedIndex, dividerWidth, state, onReorderToolbar,
                        actionW.value, toolbarW.value, true, composer,
                        0x6000000 or (shifted and 0x380000) or (shifted and 0x1c00000)
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
