/*
 * Drives the word-by-word step of a sentence edit session whose state lives in Compose
 * `MutableState` holders. Choosing a candidate consumes its code prefix from the pending input,
 * shifts the stored syllable options, trims the original preview and then asks for fresh word
 * candidates for the rest. Word requests are numbered so that only the latest reply for the
 * still-active session is applied. When a candidate consumes all remaining code, control passes to
 * `finishSentenceEdit` instead.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.keyboard.ToolbarPressMenu
import com.melrorio.xime.rime.PinyinSyllableOption
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.service.originalRemainingStart
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.caption.CaptionPlugin
import com.melrorio.xime.ui.settings.MenuSettingsTitles
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsSearchEntry
import com.melrorio.xime.ui.settings.SettingsSearchIndex
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

/**
 * Asks `onSentenceCandidates` for words matching the current code, its syllable options and the
 * joined text of confirmed candidates. The reply is stored together with the code and options it
 * was computed for, and the word list goes back to page 0.
 */
private fun refreshSentenceWords(
    callbacks: KeyboardCallbacks,
    code: MutableState<String>,
    wordsCode: MutableState<String>,
    wordOptions: MutableState<List<PinyinSyllableOption>>,
    request: MutableIntState,
    confirmed: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    session: MutableState<SentenceEditSession?>,
    wordCandidates: MutableState<List<String>>,
    wordsLoadedCode: MutableState<String>,
    wordsLoadedOptions: MutableState<List<PinyinSyllableOption>>,
    wordsPage: MutableState<Int>,
    originalPreview: MutableState<String>,
    wordFilter: MutableState<String>,
    editSession: SentenceEditSession,
) {
    val currentCode = code.value
    // Syllable options belong to one code string, so when the code changed they are cleared rather
    // than sent with input they no longer describe.
    if (wordsCode.value != currentCode) {
        wordsCode.value = currentCode
        wordOptions.value = emptyList()
    }
    val currentOptions = wordOptions.value
    // The pre-increment gives this request a number above any request still in flight. If a
    // request gets 4 and a reply for 3 arrives later, the check in the reply drops it.
    val currentRequest = ++request.intValue
    callbacks.onSentenceCandidates?.invoke(
        editSession,
        currentCode,
        currentOptions,
        confirmed.value.joinToString("") { it.text },
    ) { words ->
        // Drop results of requests that were superseded meanwhile.
        if (request.intValue != currentRequest || session.value !== editSession) {
            return@invoke
        }
        wordCandidates.value = words
        wordsLoadedCode.value = currentCode
        wordsLoadedOptions.value = currentOptions
        wordsPage.value = 0
    }
}

/**
 * Accepts one candidate, either finishing the edit or narrowing every piece of state to the code
 * that is left.
 */
private fun selectSentenceCandidate(
    session: MutableState<SentenceEditSession?>,
    finishing: MutableState<Boolean>,
    code: MutableState<String>,
    selectedCandidates: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    viewModel: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    originalPreview: MutableState<String>,
    wordOptions: MutableState<List<PinyinSyllableOption>>,
    wordsCode: MutableState<String>,
    originalHidden: MutableState<Boolean>,
    wordFilter: MutableState<String>,
    wordsExpanded: MutableState<Boolean>,
    wordRequest: MutableIntState,
    wordCandidates: MutableState<List<String>>,
    wordsLoadedCode: MutableState<String>,
    wordsLoadedOptions: MutableState<List<PinyinSyllableOption>>,
    wordsPage: MutableState<Int>,
    context: Context,
    candidate: RimeEngine.SentenceEditCandidate,
    autoCommit: Boolean,
) {
    val currentSession = session.value ?: return
    // The candidate must cover a non-empty prefix of the current code; otherwise, or while
    // finishing, nothing changes.
    if (finishing.value ||
        candidate.code.isEmpty() ||
        !code.value.startsWith(candidate.code)
    ) {
        return
    }
    val nextSelected = selectedCandidates.value + candidate
    // With code "ni'hao" and candidate code "ni", dropping 2 gives "'hao" and trimming the
    // separator gives "hao".
    val remaining = code.value.drop(candidate.code.length).trimStart('\'')
    if (remaining.isEmpty()) {
        // The finish receives `nextSelected`, including this candidate, because
        // `selectedCandidates` has not been updated yet.
        finishSentenceEdit(
            viewModel,
            callbacks,
            session,
            finishing,
            context,
            wordCandidates,
            wordsLoadedCode,
            wordsLoadedOptions,
            selectedCandidates,
            wordsPage,
            wordOptions,
            wordsCode,
            originalHidden,
            wordRequest,
            autoCommit,
            nextSelected,
        )
        return
    }

    val oldPreview = originalPreview.value
    val confirmedPreview = nextSelected.joinToString("") { it.text }
    // This fallback preview is cut from the session sentence. If no start is found, it is empty.
    val remainingStart = originalRemainingStart(currentSession, remaining, confirmedPreview)
    val newPreview = remainingStart?.let { start ->
        currentSession.snapshot.sentence
            .substring(start, currentSession.end)
    }.orEmpty()
    // The consumed length counts the trimmed separator: "ni'hao" minus "hao" gives 3. An option
    // starting at 3 moves to 0, and options starting earlier are dropped.
    val consumedLength = code.value.length - remaining.length
    val newOptions = wordOptions.value
        .filter { it.start >= consumedLength }
        .map { it.copy(start = it.start - consumedLength, end = it.end - consumedLength) }
    wordOptions.value = newOptions
    wordsCode.value = remaining
    selectedCandidates.value = nextSelected
    originalHidden.value = true
    code.value = remaining
    // Cutting the candidate text off the old preview is preferred whenever the old preview begins
    // with that text.
    originalPreview.value = if (oldPreview.startsWith(candidate.text)) {
        oldPreview.drop(candidate.text.length)
    } else {
        newPreview
    }
    wordFilter.value = ""
    wordsExpanded.value = false
    // Both calls come after the state updates because they read `code` and `selectedCandidates`
    // from their holders.
    previewSentenceCode(callbacks, selectedCandidates, code, currentSession)
    refreshSentenceWords(
        callbacks = callbacks,
        code = code,
        wordsCode = wordsCode,
        wordOptions = wordOptions,
        request = wordRequest,
        confirmed = selectedCandidates,
        session = session,
        wordCandidates = wordCandidates,
        wordsLoadedCode = wordsLoadedCode,
        wordsLoadedOptions = wordsLoadedOptions,
        wordsPage = wordsPage,
        originalPreview = originalPreview,
        wordFilter = wordFilter,
        editSession = currentSession,
    )
}
