/*
 * Renders one row of the draggable clipboard tab ordering list for the tab at the lazy item's
 * index. Compose change flags for scope and index decide whether the body reruns or the previous
 * output is kept. When it runs, the tab's key drives both the drag modifier built from dragState
 * and the dragging check. The row content is a remembered composable lambda that carries the tab
 * together with dragState, store and the three captured states.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Modifier
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardTab
import com.melrorio.xime.ui.menubar.DragOrderState
import okhttp3.internal.Tags
import org.opencv.core.`Mat$$ExternalSyntheticOutline2`

/** Lazy list item body for each draggable tab in ClipboardGroupSettingsContent. */
class ClipboardTabOrderItemContent(
    private val tabs: List<ClipboardTab>,
    private val dragState: DragOrderState,
    private val store: ClipboardGroupStore,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
) : Function4<LazyItemScopeImpl, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScopeImpl,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        val gapComposer = composer as GapComposer
        var changed: Int = changed
        // Bits 0x6 hold scope's change state; when the caller left them unset, 0x4 (changed) or
        // 0x2 (same) is filled in from the composer, and bits 0x30 are filled the same way for
        // index below.
        if ((changed and 0x6) == 0) {
            changed = changed or (if (gapComposer.changed(scope)) 0x4 else 0x2)
        }
        if ((changed and 0x30) == 0) {
            changed = changed or (if (gapComposer.changed(index)) 0x20 else 0x10)
        }
        // The body runs unless the flags masked with 0x93 equal exactly 0x92, the pattern where
        // scope and index are both marked unchanged; in that case skipToGroupEnd reuses the
        // previous output.
        if (gapComposer.shouldExecute(changed and 0x1, (changed and 0x93) != 0x92)) {
            val tab = tabs[index]
            gapComposer.startReplaceGroup(-1433295014)
            val isFirst = index == 0
            // isFirst holds only at index 0, and isDragging holds only for the tab whose key
            // equals dragState.dragging.
            val isDragging = dragState.dragging == tab.key
            // The changed and 0xe mask forwards only scope's change bits, because scope is the
            // first argument of dragOrderItem.
            val modifier: Modifier = Tags.dragOrderItem(scope, dragState, tab.key, false, gapComposer, changed and 0xe, 4)
            ClipboardSettingsRow(
                isFirst,
                false,
                `Mat$$ExternalSyntheticOutline2`.m("clipboard-order:", tab.key, modifier),
                isDragging,
                Thread_jvmKt.rememberComposableLambda(
                    -658940598,
                    ClipboardTabRowContent(tab, dragState, store, firstState, secondState, thirdState),
                    gapComposer,
                ),
                gapComposer,
                24624,
                0,
            )
            gapComposer.end(false)
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
