/*
 * Content of a box-with-constraints that wraps the caption list in a SelectionContainer. It
 * derives a panel width from the box's maximum width. It passes that width, along with the list
 * state, values and callbacks, to a remembered CaptionListOrSlider of kind 0, which lays out the
 * LazyColumn.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.rememberComposableLambda

class CaptionSelectionBox(
    val state: LazyListState,
    val kind: Int,
    val values: ArrayList<Any?>,
    val selectedPage: Int,
    val onDragStateChanged: (Any?) -> Unit,
    val onJumpToPage: (Any?) -> Unit
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        val impl = scope as BoxWithConstraintsScopeImpl
        val composer1 = composer as GapComposer
        var flags = changed as Int
        // When the caller has not reported the scope's state (bits 1 and 2 are clear), the
        // composer is asked, and 4 (changed) or 2 (same) is OR-ed in.
        if ((flags and 6) == 0) {
            flags = flags or if (composer1.changed(impl)) 4 else 2
        }
        // Unless the masked flags equal 18, the body runs; otherwise the group is skipped.
        if (composer1.shouldExecute((flags and 0x13) != 18, flags and 1)) {
            // 86% of the box's maximum width, handed on to the list content.
            val panelWidth = impl.maxWidth.value * 0.86f
            // With a maxWidth of 400 dp, panelWidth is 344 and lands in CaptionListOrSlider's
            // spacing field. kind fills the index slot, so it becomes the hidden-item count in
            // CaptionLazyListContent.
            SelectionContainer(
                null,
                rememberComposableLambda(
                    -1890544711,
                    CaptionListOrSlider(state, kind, values, selectedPage, panelWidth, onDragStateChanged, onJumpToPage),
                    composer1
                ),
                composer1,
                48,
                1
            )
        } else {
            composer1.skipToGroupEnd()
        }
        return Unit
    }
}
