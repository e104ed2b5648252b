/*
 * Adapts one pointer-input handler class to several gestures, picked by the integer kind. The two
 * untyped constructor values are cast to whatever each gesture needs. Most kinds loop through
 * awaitEachGesture, while kind 1 runs bind inside coroutineScope. The companion turns attached
 * layout coordinates into a screen Y scaled by density, for gestures that need a vertical
 * position.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.LayoutCoordinates
import com.melrorio.xime.ui.keyboard.ClipboardPanelExpansion
import com.melrorio.xime.ui.keyboard.KeyDragSpace
import kotlinx.coroutines.coroutineScope

/** Pointer input handler; [kind] selects which gesture is run for the two captured values. */
class CaptionChatPointerInputHandler(
    private val touching: Any?,
    private val lastTouch: Any?,
    private val kind: Int,
) : PointerInputEventHandler {
    /**
     * Each kind expects particular runtime types in touching and lastTouch. A mismatch throws
     * ClassCastException when invoke runs.
     */
    override suspend fun PointerInputScope.invoke() {
        when (kind) {
            // Kinds 0 and 2, and any unlisted value, share recordPreeditTapPoint. Only the third
            // argument differs: 6, 5 or 9.
            0 -> awaitEachGesture(recordPreeditTapPoint(touching, lastTouch, 6))
            // coroutineScope keeps invoke suspended until all work launched by bind completes.
            1 -> coroutineScope(bind(this, touching as TextDragObserver, lastTouch as TextFieldSelectionManager, 1))
            2 -> awaitEachGesture(recordPreeditTapPoint(touching, lastTouch, 5))
            3 -> awaitEachGesture(candidateGapTaps(touching as Array<LayoutCoordinates?>, lastTouch as KeyDragSpace))
            // this is passed so the gesture can reach the pointer scope, for example its density.
            4 -> awaitEachGesture(clipboardPanelExpandGesture(touching as ClipboardPanelExpansion, lastTouch as Array<LayoutCoordinates?>, this))
            5 -> awaitEachGesture(glossHold(touching as Function0<*>, lastTouch))
            6 -> awaitEachGesture(swallowDeadHorizontalDrag(touching as MutableState<*>, lastTouch as MutableState<*>))
            else -> awaitEachGesture(recordPreeditTapPoint(touching, lastTouch, 9))
        }
    }

    companion object {
        /** Screen Y of the first attached coordinates plus [offsetY], divided by the density. */
        @JvmStatic
        fun screenY(coordinates: Array<LayoutCoordinates?>, scope: PointerInputScope, offsetY: Float): Float? {
            // Only index 0 is checked. Null or detached coordinates yield null rather than a
            // position.
            val attached = coordinates[0]?.takeIf { it.isAttached } ?: return null
            // Example: screen y 300 plus offsetY 60 at density 2 gives 180.
            return (attached.localToScreen(Offset.Zero).y + offsetY) / scope.density
        }
    }
}
