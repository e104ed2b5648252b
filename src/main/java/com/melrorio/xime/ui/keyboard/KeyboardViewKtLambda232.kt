/*
 * Handles a session result for the sentence-drag request identified by index. Results for an
 * outdated index are ignored. Otherwise the flag is cleared and, if both the session and the pair
 * are present, the drag is shown.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.service.SentenceEditSession

@Suppress("FunctionName", "ktlint")
internal class KeyboardViewKtLambda232(
    private val index: Int,
    private val indexState: MutableIntState,
    private val flagState: MutableState<Boolean>,
    private val pairState: MutableState<Pair<*, *>?>,
    private val dragState: State<*>,
    private val callbacks: KeyboardCallbacks,
    private val sentenceDragState: MutableState<*>,
) : (SentenceEditSession?) -> Unit {
    override fun invoke(session: SentenceEditSession?) {
        // If indexState has moved on, this late result leaves every state untouched, including the
        // flag.
        if (index != indexState.intValue) {
            return
        }
        // Cleared before the null checks, so the flag resets even when no drag is shown.
        flagState.value = false
        if (session == null || pairState.value == null) {
            return
        }
        showSentenceDrag(
            dragState,
            callbacks,
            pairState,
            sentenceDragState,
            session,
        )
    }
}
