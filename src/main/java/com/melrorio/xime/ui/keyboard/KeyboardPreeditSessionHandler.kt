package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.viewmodel.KeyboardViewModel

/** Applies a new preedit session if it is still current and replays the pending preedit edits on it. */
internal class KeyboardPreeditSessionHandler(
    private val expectedVersion: Int,
    private val pendingPreedits: MutableList<String>,
    private val model: KeyboardViewModel,
    private val generation: MutableIntState,
    private val expandedState: MutableState<Boolean>,
    private val sessionState: MutableState<PinyinEditSession?>,
    private val sessionCopyState: MutableState<PinyinEditSession?>,
    private val callbacks: KeyboardCallbacks,
) : (PinyinEditSession?) -> Unit {
    override fun invoke(session: PinyinEditSession?) {
        // A callback from an older generation is dropped, so a late session result never
        // overwrites a newer one.
        if (expectedVersion != generation.intValue) return
        expandedState.value = false
        sessionState.value = session
        sessionCopyState.value = session
        // Copy before clearing so the replay runs over a fixed list. When the session is null, the
        // pending edits are discarded without being applied.
        val replay = pendingPreedits.toList()
        pendingPreedits.clear()
        if (session != null) {
            model.setCandidatePageExpanded(false)
            replay.forEach { direction ->
                // editPreedit only clears the copy, whatever it holds; each direction is a key.
                @Suppress("UNCHECKED_CAST")
                editPreedit(callbacks, sessionState, sessionCopyState as MutableState<String?>, generation, key = direction)
            }
        }
    }
}
