/*
 * Wraps the candidate selection gesture as a reusable PointerInputEventHandler: each time Compose
 * runs the handler, it loops over gestures and calls candidateItemSelectionGesture once per
 * gesture with the holders given at construction. The MutableState holders are read at gesture
 * time, so later updates to layout or callbacks are seen, while text is a plain String fixed when
 * the handler is built.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.TextLayoutResult

/**
 * Pointer input handler that runs the candidate selection gesture for every gesture.
 * It captures CandidateBar's local state variables as fields.
 */
internal class CandidateItemGestureHandler(
    private val textLayout: MutableState<TextLayoutResult?>,
    private val text: String,
    private val magnifierPosition: MutableState<Offset?>,
    private val dragSelection: MutableState<IntRange?>,
    private val currentSentenceSelectionChange: MutableState<((Int, Int) -> Unit)?>,
    private val currentSentenceSelectionEnd: MutableState<(() -> Unit)?>,
    private val currentSentenceSelection: MutableState<((Int, Int) -> Unit)?>,
    private val currentLongClick: MutableState<(() -> Unit)?>,
) : PointerInputEventHandler {

    /**
     * Runs inside the pointer input coroutine and keeps looping until that coroutine is cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        // awaitEachGesture waits for all pointers to lift before starting the next iteration, so a
        // new gesture never starts in the middle of the previous one.
        awaitEachGesture {
            candidateItemSelectionGesture(
                textLayout = textLayout,
                text = text,
                magnifierPosition = magnifierPosition,
                dragSelection = dragSelection,
                currentSentenceSelectionChange = currentSentenceSelectionChange,
                currentSentenceSelectionEnd = currentSentenceSelectionEnd,
                currentSentenceSelection = currentSentenceSelection,
                currentLongClick = currentLongClick,
            )
        }
    }
}
