/*
 * Runs two suspend helpers for the caption UI. The first waits two seconds and, if the list is
 * still untouched, hands the scroll state to catchUp. The second runs a pinyin syllable selection
 * on the engine, then reads refreshed choices for the revision that selection produced. It then
 * switches to the main dispatcher, where pinyinSyllableUpdate delivers either the old or the
 * refreshed choices. isActive is checked before the engine work, passed into both engine calls,
 * and checked again on the main thread.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.service.ImePinyinSyllableSelector
import com.melrorio.xime.settings.InputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Catches the caption list up once it has gone two seconds without being touched. */
suspend fun captionChatCatchUp(
    touching: MutableState<Boolean>,
    count: Int,
    scope: CoroutineScope,
    glide: MutableState<Job?>,
    list: LazyListState,
    following: MutableState<Boolean>,
) { if (touching.value) return
    delay(2000)
    // touching is read again after the wait, so a touch that begins during the two seconds skips
    // catchUp.
    if (!touching.value) catchUp(count, scope, glide, list, touching, following) }

/** Selects a pinyin syllable and hands the refreshed choices back on the main thread. */
suspend fun ImePinyinSyllableSelector.pinyinSyllableSelect(
    isActive: () -> Boolean,
    state: PinyinSyllableChoices,
    index: Int,
    layout: InputLayout,
    onUpdate: (PinyinSyllableChoices?) -> Unit,
) { if (isActive()) { val result = service.rimeEngine.selectPinyinSyllable(state, index, isActive)
        // The merged flag is true only for the MERGED14 layout. copy re-stamps inputSessionId from
        // state, so the choices stay tied to the caller's session.
        val refreshed =
            if (result == null) null
            else
                service.rimeEngine
                    .readPinyinSyllableChoices(
                        result.engineRevision,
                        layout == InputLayout.MERGED14,
                        isActive,
                    )
                    ?.let { it.copy(inputSessionId = state.inputSessionId) }
        // onUpdate runs on Dispatchers.Main so it can change UI state.
        withContext(Dispatchers.Main) { pinyinSyllableUpdate(isActive, result, state, onUpdate, refreshed) } }
}

fun pinyinSyllableUpdate(
    isActive: () -> Boolean,
    result: RimeProcessResult?,
    state: PinyinSyllableChoices,
    onUpdate: (PinyinSyllableChoices?) -> Unit,
    refreshed: PinyinSyllableChoices?,
) { if (!isActive()) return
    // A null result keeps the old state. A non-null result passes refreshed, which is null when
    // reading the choices returned null.
    onUpdate(if (result == null) state else refreshed) }
