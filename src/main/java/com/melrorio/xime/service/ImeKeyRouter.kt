package com.melrorio.xime.service

import android.view.KeyEvent
import android.view.inputmethod.ExtractedTextRequest
import androidx.compose.runtime.mutableIntStateOf
import com.melrorio.xime.contacts.ContactSuggestions
import com.melrorio.xime.rime.RimeCandidate
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.settings.HardwareKeyboardOptions
import com.melrorio.xime.settings.LanguageSwitchMode
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.stats.TypingStats
import com.melrorio.xime.ui.keyboard.KeyboardAction
import com.melrorio.xime.ui.keyboard.isT9Schema
import com.melrorio.xime.ui.theme.hardwareCandidateDigitIndex
import com.melrorio.xime.ui.theme.hardwareCandidatePageDirection
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.util.commitEnglishLetter
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Routes every key of the soft and the hardware keyboard: letters go to the Rime engine (or
 * straight into the editor in ASCII mode and in fields that take no composition), candidates are
 * picked and committed, delete edits the composition or the editor. Engine work runs in order on
 * the service's input command queue; what it shows is published on the main thread.
 */
class ImeKeyRouter(val service: XimeInputMethodService) {
    private companion object {
        /** What an arithmetic expression holds besides digits. */
        const val CALCULATOR_CHARS = ".+-*/×÷^%()=（） "

        /** The keys that spell zhuyin (the standard keyboard's 37 zhuyin keys and its tone keys). */
        const val ZHUYIN_KEYS = "1qaz2wsxedcrfv5tgbyhnujm8ik,9ol.0p;/-6347"
    }

    val rimeEngine: RimeEngine get() = service.rimeEngine

    /** Fields whose keys are sent as key events or plain characters, never composed. */
    val keyEventFieldKinds: Set<EditorFieldPolicy.Kind> = setOf(
        EditorFieldPolicy.Kind.NUMBER, EditorFieldPolicy.Kind.PHONE, EditorFieldPolicy.Kind.DATE,
        EditorFieldPolicy.Kind.TIME, EditorFieldPolicy.Kind.DATETIME, EditorFieldPolicy.Kind.NUMBER_PASSWORD,
    )

    // English word completion.
    val englishCompletionSequence = AtomicInteger()
    @Volatile var englishCompletionPending: String? = null
    val englishCompletionCache = HashMap<String, List<String>>()
    val englishAutoSpace = EnglishAutoSpace()
    /** The Chinese glides typed into the composition, so that delete takes a glided syllable back whole. */
    val chineseGlideDeletes = ChineseGlideDeleteHistory()
    /** The words offered to follow the English word just ended (empty when none are). */
    @Volatile var englishNextWordList: List<String> = emptyList()

    /** The Vietnamese word as telex last rewrote it. */
    val vietnameseTelex = VietnameseTelexState()

    /** The Korean syllable being put together from its jamo. */
    internal val hangul = HangulComposer()

    // Hardware keyboard candidate window.
    val hardwareSelectionRevision = mutableIntStateOf(0)
    internal val hardwareNavigation = HardwareCandidateNavigation()
    @Volatile var pendingCandidateCommit: PendingCandidateCommit? = null
    val hasPendingCandidateCommit: Boolean get() = pendingCandidateCommit != null

    /** The raw input the engine holds, as of the last command on the queue. */
    @Volatile var engineInput: String = ""

    /** Runs [block] on the input command queue, in order with every other key. */
    fun postRimeJob(kind: String = "job", block: suspend () -> Unit): Job {
        val ticket = service.inputReadiness.ticket() ?: service.inputReadiness.generation
        val owner = InputCommandOwner(service.uiState.value.inputSessionId, ticket)
        return service.inputCommands.submit(owner.element(), kind) { block() }
    }

    /** Runs [block] on the main thread, where the editor is written. */
    suspend fun <T> withEditor(block: suspend () -> T): T = withContext(Dispatchers.Main) { block() }

    /**
     * One key of the soft keyboard. [text] is the key's code ("a", "space", "delete", "enter",
     * ...); [isShifted] its shift state.
     */
    fun routeKeyPress(
        text: String,
        isShifted: Boolean,
        count: Int = 1,
        mode: LanguageSwitchMode = LanguageSwitchMode.CYCLE,
        event: KeyEvent? = null,
        isRepeat: Boolean = false,
    ) {
        // The language key: the next language, as [mode] (the settings' switch mode) says.
        if (text == KeyboardAction.SwitchLanguage) return service.switchToNextLanguage(mode)
        repeat(count.coerceAtLeast(1)) { handleKeyPress(text, isShifted, event) }
    }

    fun handleKeyPress(key: String, isShifted: Boolean, event: KeyEvent? = null) {
        when (key) {
            "delete", "backspace" -> postRimeJob("delete") { processDeleteKey(null) }
            "space" -> postRimeJob("space") { commitSpaceKey() }
            "enter" -> postRimeJob("enter") { commitEnterKey() }
            "ime_switch", "mode_switch" -> service.toggleInputMode()
            "clear_composition" -> clearInputStateForKeys()
            "clear", "clear_all" -> postRimeJob("clear") { clearText() }
            "undo", "undo_clear" -> postRimeJob("undo") { withEditor { undoClear() } }
            else -> postRimeJob("key") { if (!routeZhuyinKey(key, event)) typeKey(key, isShifted) }
        }
    }

    private fun directInput(): Boolean {
        val policy = service.editorInputPolicy
        return service.uiState.value.isAsciiMode || policy.directInput ||
            policy.field.kind in keyEventFieldKinds ||
            policy.field.kind == EditorFieldPolicy.Kind.PASSWORD ||
            policy.field.kind == EditorFieldPolicy.Kind.VISIBLE_PASSWORD
    }

    private suspend fun typeKey(key: String, isShifted: Boolean) {
        if (routeHangulKey(key, isShifted)) return
        val text = if (isShifted) key.uppercase() else key
        // ';' goes on a composition as a letter where the schema spells with it (微软's ing).
        val letter = key.length == 1 && key[0] in 'a'..'z' || key == ";" && engineInput.isNotEmpty() && !directInput() &&
            !typesEnglishWords() && ';' in rimeEngine.spellerAlphabet(rimeEngine.getCurrentSchema())
        if (letter && typesEnglishWords()) return typeEnglishLetter(key, isShifted)
        if (!letter || directInput()) {
            // Fields that take only some characters get what they accept, half-width.
            val accepted = if (service.editorInputPolicy.field.scoped) {
                service.editorInputPolicy.field.typedLiteral(text).orEmpty()
            } else text
            if (accepted.isEmpty()) return
            if (engineInput.isNotEmpty() && !letter) {
                // A punctuation key ends the composition with its first candidate.
                selectCandidateNow(0)
            }
            withEditor {
                englishAutoSpace.armed = null
                service.candidateState.value = service.candidateState.value.copy(pendingEnglishText = "", associationCandidates = emptyList())
                if (!commitPaired(accepted)) return@withEditor
                feedCalculator(accepted)
                if (accepted == "@" && service.editorInputPolicy.field.kind == EditorFieldPolicy.Kind.ADDRESS) offerEmailSuffixes()
                else if (accepted.length == 1 && typesEnglishWords()) autoSpaceAfterPunctuation(accepted)
            }
            return
        }
        withEditor { feedCalculator(null) }
        publish(rimeEngine.setInput(engineInput + key))
    }

    /**
     * Commits [text]; with "paired_symbols" on, an opening mark comes with its closing one
     * ([PairedSymbols]) and the caret between them. Main thread.
     */
    private fun commitPaired(text: String): Boolean {
        val closer = PairedSymbols.pairs[text]?.takeIf { SettingsPreferences.getPrefsPublic(service).getBoolean("paired_symbols", false) }
            ?: return service.commitText(text)
        if (!service.commitText(text + closer)) return false
        // As RimeEngineLambda8 steps back over a committed pair: the caret is set where the editor reports it, else moved by arrows.
        val ic = service.currentInputConnection ?: return true
        val at = runCatching { ic.getExtractedText(ExtractedTextRequest(), 0) }.getOrNull()
            ?.takeIf { it.selectionStart == it.selectionEnd && it.selectionStart >= closer.length }
        val caret = at?.let { it.startOffset + it.selectionStart - closer.length }
        if (caret == null || !ic.setSelection(caret, caret)) repeat(closer.length) { service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT) }
        return true
    }

    /** The kana pad's 小゛゜ key: the composition's last kana becomes the next of its modifier cycle. */
    fun modifyLastKana() = postRimeJob("kana") {
        JapaneseKanaComposer().modify(engineInput)?.let { publish(rimeEngine.setInput(it.input)) }
    }

    /**
     * A Chinese glide's [code], typed into the composition at its caret. With the glide's preview held as
     * [previewToken], the result goes in through the editor step ([GlideEditorAction]), which finishes it.
     */
    fun typeGlideCode(code: String, previewToken: Long?) {
        val session = service.uiState.value.inputSessionId
        val schema = service.uiState.value.currentSchemaId
        postRimeJob("glide") {
            val beforeGlide = chineseGlideState()
            val before = rimeEngine.readPinyinEditSnapshot()
            val caret = before[1].toIntOrNull() ?: before[0].length
            val result = rimeEngine.setInput(before[0].take(caret) + code + before[0].drop(caret))
            chineseGlideDeletes.record(beforeGlide, chineseGlideState(), code, chineseCodeSyllables(code, result))
            if (previewToken == null) return@postRimeJob publish(result)
            engineInput = result.inputText
            val transform = if (result.inputText.isNotEmpty()) service.candidateTransform.transformFor(result) else null
            @Suppress("UNCHECKED_CAST")
            val apply = GlideEditorAction(
                result, this, transform, previewToken, rimeEngine.readPinyinEditSnapshot(), session, schema, null,
            ) as suspend CoroutineScope.() -> Unit
            withContext(Dispatchers.Main, apply)
        }
    }

    /** Space: picks the highlighted candidate while composing, else types a space (none after a space put in by itself). */
    private suspend fun commitSpaceKey() {
        if (engineInput.isNotEmpty() && !directInput()) {
            val state = service.candidateState.value
            val index = state.highlightedCandidateIndex
            TypingStats.onCandidatePicked(index, state.comments.getOrNull(index).orEmpty())
            selectCandidateAsync(index, state.candidateActions.getOrNull(index), state)
        } else if (getFocusedT9AssociationIndex(service.candidateState.value) != null) {
            // An association the focus was moved to (the bar's arrows) goes in as a tap on it would.
            withContext(Dispatchers.Main, ImeKeyRouterSelectAssociationLambda(service.candidateState.value, this))
        } else {
            val typedWord = withEditor {
                val typedWord = service.candidateState.value.pendingEnglishText
                val armed = englishAutoSpace.armed
                englishAutoSpace.armed = null
                service.candidateState.value = service.candidateState.value.copy(pendingEnglishText = "", associationCandidates = emptyList())
                if (armed == null || runCatching { service.currentInputConnection?.getTextBeforeCursor(armed.length, 0) }
                        .getOrNull()?.toString() != armed
                ) service.commitSpace()
                typedWord
            }
            offerEnglishNextWords(typedWord)
        }
    }

    /** Whether letters go into the editor as English words: ASCII mode or a letter language, in a text field. */
    private fun typesEnglishWords(): Boolean {
        val ui = service.uiState.value
        val policy = service.editorInputPolicy
        return (ui.isAsciiMode || ui.inputProfile.typesLettersDirectly) && !policy.directInput &&
            policy.field.kind !in keyEventFieldKinds && !service.editorSecret
    }

    /**
     * A letter of an English word: typed into the editor at once, the word's completions offered
     * (in an address the domains it continues). Key thread.
     */
    private suspend fun typeEnglishLetter(key: String, isShifted: Boolean) {
        val word = withEditor {
            englishAutoSpace.armed = null
            if (maybeAutoCommitEmailSuggestion(key, isShifted)) return@withEditor null
            val ui = service.uiState.value
            val telex = if (!ui.isAsciiMode && LetterLanguage.of(ui.inputProfile.language) == LetterLanguage.VIETNAMESE) {
                typeTelexLetter(service.candidateState.value, key, isShifted)
            } else null
            val state = telex ?: commitEnglishLetter(
                service.candidateState.value, key, isShifted, { true }, false, SettingsPreferences.isIncognito(service),
            ) { service.commitText(it) } ?: return@withEditor null
            englishCompletionSequence.incrementAndGet()
            englishCompletionPending = state.pendingEnglishText
            service.candidateState.value = state.copy(
                associationCandidates = cachedEnglishCompletions(state.pendingEnglishText) ?: state.associationCandidates,
            )
            state.pendingEnglishText
        } ?: return
        if (cachedEnglishCompletions(word) == null) fetchPendingEnglishCandidatesIfTyping(word)
    }

    /**
     * Offers the words that may follow the English [word] just ended (and its space), unless
     * something else took the bar meanwhile. Key thread.
     */
    private suspend fun offerEnglishNextWords(word: String) {
        if (word.isEmpty()) return
        // A failed prediction offers nothing.
        val next = withContext(Dispatchers.IO) { runCatching { EnglishPhrases.predict(service, word) }.getOrElse { emptyList() } }
        withEditor {
            val state = service.candidateState.value
            if (next.isEmpty() || state.isComposing || state.pendingEnglishText.isNotEmpty() || state.associationCandidates.isNotEmpty()) return@withEditor
            englishNextWordList = next
            service.candidateState.value = state.copy(associationCandidates = next)
        }
    }

    /** The completions found for [word] while it was typed, if they were looked up. */
    fun cachedEnglishCompletions(word: String): List<String>? = englishCompletionCache[word]

    /** Offers the e-mail domains that continue what follows the '@' before the cursor. Main thread. */
    fun offerEmailSuffixes() {
        val before = runCatching { service.currentInputConnection?.getTextBeforeCursor(64, 0) }.getOrNull()
        val domains = EmailSuffixes.typedDomain(before)?.let(EmailSuffixes::matching).orEmpty()
        service.candidateState.value = service.candidateState.value.copy(associationCandidates = domains, pendingEnglishText = "")
    }

    /**
     * With "english_auto_space" on, a mark of [mark] typed right after a word gets its space, as
     * [RemovedKeyPressLambda] adds it (the mark already typed). Main thread.
     */
    private fun autoSpaceAfterPunctuation(mark: String) {
        if (!SettingsPreferences.getPrefsPublic(service).getBoolean("english_auto_space", false)) return
        val ic = service.currentInputConnection ?: return
        val before = runCatching { ic.getTextBeforeCursor(2, 0)?.toString() }.getOrNull().orEmpty()
        val after = runCatching { ic.getTextAfterCursor(1, 0)?.toString() }.getOrNull().orEmpty()
        val previous = before.dropLast(1).lastOrNull() ?: return
        if ((mark[0] in ".,:" || mark[0] in "?!;") && (previous.isLetter() &&
                Character.UnicodeScript.of(previous.code) == Character.UnicodeScript.LATIN ||
                previous in ")]}\"'\u2019\u201d" || mark[0] in "?!;" && previous in '0'..'9') &&
            after.firstOrNull()?.isWhitespace() != true && service.commitText(" ")
        ) englishAutoSpace.armed = "$mark "
    }

    /** Enter: commits the raw input while composing (zhuyin: the converted composition), else the editor's enter action. */
    private suspend fun commitEnterKey() {
        val raw = engineInput
        if (raw.isNotEmpty() && zhuyinActive()) {
            // Zhuyin keys are no text: the composition goes in as converted (a pick only confirms its words).
            showZhuyinResult(rimeEngine.commitComposition())
        } else if (raw.isNotEmpty() && !directInput()) {
            rimeEngine.clearComposition()
            engineInput = ""
            withEditor {
                service.commitText(raw)
                clearCandidatesNow()
            }
        } else if (service.uiState.value.toolPanelVisible) {
            // Over the tool panel enter sends the panel's field, as the hint under it says.
            val ticket = service.inputReadiness.ticket() ?: return
            withEditor { runToolPanelEnter(ticket) }
        } else {
            withContext(Dispatchers.Main, ImeKeyRouterEnterLambda(this, service.uiState.value))
        }
    }

    /** Delete: shortens the composition, else deletes before the cursor. */
    suspend fun processDeleteKey(hold: Any?) {
        val raw = engineInput
        if (raw.isNotEmpty() && !directInput() && deleteGlidedSyllable()) return
        if (raw.isNotEmpty() && !directInput() && service.t9PartialSegments.isNotEmpty()) {
            // The nine-key pad's picks are rolled back: their digits are typed again, all of them to convert.
            publish(rimeEngine.setInput(raw))
            withEditor { service.rollbackT9PartialSegments(service.t9PartialSegments.size) }
            return
        }
        if (raw.isNotEmpty() && !directInput()) {
            val shorter = raw.dropLast(1)
            if (shorter.isEmpty()) {
                rimeEngine.clearComposition()
                engineInput = ""
                withEditor { clearCandidatesNow() }
            } else {
                publish(rimeEngine.setInput(shorter))
            }
        } else {
            withEditor {
                service.deleteBackward()
                service.calculatorEngine.backspace()
                updateCalculatorCandidates()
            }
        }
    }

    /**
     * Delete right after a Chinese glide: the glide's last syllable goes whole (the only one left
     * with the separator before it). False when the composition is no longer the one the glide left.
     */
    private suspend fun deleteGlidedSyllable(): Boolean {
        val entry = chineseGlideDeletes.trail.lastOrNull() ?: return false
        val now = chineseGlideState()
        if (!entry.after.sameComposition(now)) {
            chineseGlideDeletes.trail.clear()
            return false
        }
        val start = entry.removeStart
        val input = now.input.removeRange(start, now.caret)
        chineseGlideDeletes.trail.removeLast()
        if (input.isEmpty()) {
            rimeEngine.clearComposition()
            engineInput = ""
            withEditor { clearCandidatesNow() }
            return true
        }
        var result = rimeEngine.setInput(input)
        if (start < input.length) result = rimeEngine.setCaret(start)
        if (entry.ends.size > 1) chineseGlideDeletes.trail.addLast(entry.copy(after = chineseGlideState(), ends = entry.ends.dropLast(1)))
        publish(result)
        return true
    }

    /** The editor text the last clear took (before and after the caret), for [undoClear]. */
    private var lastCleared: Pair<String, String>? = null

    /**
     * Clear (a swipe up from delete): ends the composition, else empties the editor (only before
     * the caret when "clear_before_cursor_only" is set), keeping what it took for undo.
     */
    private suspend fun clearText() {
        if (engineInput.isNotEmpty()) {
            rimeEngine.clearComposition()
            engineInput = ""
            withEditor { clearCandidatesNow() }
            return
        }
        withEditor {
            val ic = service.currentInputConnection ?: return@withEditor
            val beforeOnly = SettingsPreferences.getPrefsPublic(service).getBoolean("clear_before_cursor_only", false)
            val before = ic.getTextBeforeCursor(0x40000, 0)?.toString().orEmpty()
            val after = if (beforeOnly) "" else ic.getTextAfterCursor(0x40000, 0)?.toString().orEmpty()
            if (before.isEmpty() && after.isEmpty()) return@withEditor
            lastCleared = before to after
            ic.deleteSurroundingText(before.length, after.length)
        }
    }

    /** Undo of a clear: puts the text back around the caret. Main thread. */
    private fun undoClear() {
        val (before, after) = lastCleared ?: return
        val ic = service.currentInputConnection ?: return
        lastCleared = null
        ic.beginBatchEdit()
        ic.commitText(before, 1)
        if (after.isNotEmpty()) ic.commitText(after, 0)
        ic.endBatchEdit()
    }

    /**
     * Keeps the calculator in step with what is typed straight into the editor: digits, operators
     * and brackets extend its expression, anything else ([text] null for a composition) ends it.
     * Main thread.
     */
    private fun feedCalculator(text: String?) {
        val calculator = service.calculatorEngine
        if (text != null && text.all { it.isDigit() || it in CALCULATOR_CHARS }) calculator.append(text) else calculator.clear()
        updateCalculatorCandidates()
    }

    /** Shows the calculator's value and equation while the expression is a calculation. Main thread. */
    fun updateCalculatorCandidates() {
        val candidates = service.calculatorEngine.candidates()
        if (candidates != service.candidateState.value.calculatorCandidates) {
            service.candidateState.value = service.candidateState.value.copy(calculatorCandidates = candidates)
        }
    }

    /** Picks candidate [index] of the page shown (with nothing composed, the calculator's: it takes the expression's place). */
    fun selectCandidate(index: Int) {
        val state = service.candidateState.value
        if (state.candidates.isEmpty() && index in state.calculatorCandidates.indices) {
            service.replaceBeforeCursor(service.calculatorEngine.expression, state.calculatorCandidates[index])
            service.calculatorEngine.clear()
            return updateCalculatorCandidates()
        }
        if (index in state.candidates.indices) TypingStats.onCandidatePicked(index, state.comments.getOrNull(index).orEmpty())
        postRimeJob("select") { selectCandidateAsync(index, state.candidateActions.getOrNull(index), state) }
    }

    /**
     * Picks candidate [index] of the page [snapshot] showed. With [action] its engine candidate is
     * picked and its own text goes into the editor. Key thread.
     */
    suspend fun selectCandidateAsync(index: Int, action: CandidateAction?, snapshot: CandidateState?): Boolean {
        val result = rimeEngine.selectCandidate(action?.engineIndex ?: index)
        publish(if (action != null && result.committedText.isNotEmpty()) result.copy(committedText = action.commitText) else result)
        keepT9PartialPick(result)
        return true
    }

    /** A pick on the nine-key pad that left code to convert: the code it took (up to the converted end) becomes a segment. Key thread. */
    private suspend fun keepT9PartialPick(result: RimeProcessResult) {
        if (result.committedText.isNotEmpty() || result.inputText.isEmpty() || !isT9Schema(service.uiState.value.currentSchemaId)) return
        val converted = rimeEngine.readPinyinEditSnapshot()[2].toInt()
        withEditor {
            val covered = service.t9PartialSegments.sumOf { it.length }
            if (converted in covered + 1..result.inputText.length) service.addT9PartialSegment(result.inputText.substring(covered, converted))
        }
    }

    /** Picks candidate [index] of the whole list (the expanded page's). */
    fun selectCandidateGlobal(index: Int) {
        val state = service.candidateState.value
        state.expandedCandidates.getOrNull(index)?.let { TypingStats.onCandidatePicked(index, it.comment) }
        postRimeJob("select") { selectCandidateGlobalAsync(index, state) }
    }

    /** Picks candidate [index] of the whole list [snapshot] showed. Key thread. */
    suspend fun selectCandidateGlobalAsync(index: Int, snapshot: CandidateState?): Boolean {
        val result = rimeEngine.selectCandidateGlobal(index)
        publish(result)
        keepT9PartialPick(result)
        return true
    }

    /** Forgets what was learned of candidate [index] of the page [snapshot] showed, and shows the page again. Key thread. */
    suspend fun deleteCandidate(snapshot: CandidateState, index: Int) {
        publish(rimeEngine.deleteCandidate(snapshot.candidateActions.getOrNull(index)?.engineIndex ?: index))
    }

    /** Forgets what was learned of candidate [index] of the whole list [snapshot] showed. Key thread. */
    suspend fun deleteCandidateGlobal(snapshot: CandidateState, index: Int) {
        publish(rimeEngine.deleteCandidateGlobal(index))
    }

    /** Shows again the candidates the engine published last (after a pin moved them). Key thread. */
    suspend fun refreshCandidates() {
        rimeEngine.readQueuedResult()?.let { publish(it) }
    }

    /** A pin at a place the engine refused (the candidates moved on): the composition is shown afresh. */
    fun onPinCandidateFailed(text: String) = reprocessKeyboardBuffer("pin at fallback: $text")

    /**
     * Word [index] of the first candidate's sentence [words] picked again: the words before it go in,
     * its code and the rest stay composed, from input offset [offset] (-1: where the word's syllable begins). Key thread.
     */
    suspend fun reselectSentenceWordAsync(words: List<String>, index: Int, state: CandidateState, offset: Int) {
        if (!hasSameSelectionSource(state, service.candidateState.value)) return
        val snapshot = rimeEngine.sentenceEditSnapshot(state.engineRevision) ?: return
        val prefix = words.take(index).joinToString("")
        val at = offset.takeIf { it >= 0 } ?: snapshot.boundaries.getOrNull(prefix.codePointCount(0, prefix.length)) ?: return
        withEditor { service.commitText(prefix) }
        publish(rimeEngine.setInput(snapshot.input.substring(at)))
    }

    /** Types the composition's code into the engine again and shows what it gives; [reason] goes to the log. */
    fun reprocessKeyboardBuffer(reason: String) {
        FileLogger.i("XimeInputMethodService", "reprocess: $reason")
        postRimeJob("reprocess") {
            val code = engineInput
            publish(rimeEngine.setInput(code))
        }
    }

    private suspend fun selectCandidateNow(index: Int) {
        publish(rimeEngine.selectCandidate(index))
    }

    /**
     * The completion at [index] of an English word held in [state] goes in for the word, as a tap
     * on it ([selectAssociation]) would, by a tap ([tapped]) or the space key; false when [state]
     * holds no English word or is no longer the bar's.
     */
    @Suppress("UNUSED_PARAMETER")
    fun commitHeldCandidateEnglish(state: CandidateState, index: Int, tapped: Boolean): Boolean {
        if (state.pendingEnglishText.isEmpty() || index !in state.associationCandidates.indices ||
            !hasSameSelectionSource(state, service.candidateState.value)
        ) return false
        selectAssociation(index)
        return true
    }

    /**
     * Picks the association [index] shown after a commit; while an English word is typed, the
     * completion takes its place, a space after it; an e-mail domain takes the place of its start.
     */
    fun selectAssociation(index: Int) {
        val state = service.candidateState.value
        val text = state.associationCandidates.getOrNull(index) ?: return
        val typed = state.pendingEnglishText.ifEmpty {
            if (EmailSuffixes.isSuggestionList(state.associationCandidates)) {
                EmailSuffixes.typedDomain(runCatching { service.currentInputConnection?.getTextBeforeCursor(64, 0) }.getOrNull())
            } else null
        }
        if (typed != null) {
            englishCompletionPending = null
            service.candidateState.value = state.copy(pendingEnglishText = "", associationCandidates = emptyList())
            if (service.replaceBeforeCursor(typed, text) && state.pendingEnglishText.isNotEmpty() && service.commitText(" ")) {
                englishAutoSpace.armed = "$text "
                postRimeJob("next") { offerEnglishNextWords(text) }
            }
            return
        }
        if (englishNextWordList.isNotEmpty() && state.associationCandidates == englishNextWordList) {
            // A next word goes in with its space, and the words that may follow it are offered.
            englishNextWordList = emptyList()
            service.candidateState.value = state.copy(associationCandidates = emptyList())
            if (service.commitText("$text ")) {
                englishAutoSpace.armed = "$text "
                postRimeJob("next") { offerEnglishNextWords(text) }
            }
            return
        }
        service.commitTextAndPredict(text, true)
        service.candidateState.value = service.candidateState.value.copy(associationCandidates = emptyList())
    }

    /** Whether keys spell zhuyin now: a zhuyin schema's keyboard, composing (not typing straight into the field). */
    fun zhuyinActive(): Boolean =
        service.uiState.value.inputProfile.layout.kind == LayoutKind.ZHUYIN && !directInput()

    /**
     * A key of the zhuyin keyboard: zhuyin and tone keys go to the engine, other marks are
     * punctuation ([routeZhuyinPunctuation]). False when zhuyin is not typed now: the key then
     * takes the common way.
     */
    suspend fun routeZhuyinKey(key: String?, event: KeyEvent?): Boolean {
        if (key == null || key.length != 1 || !zhuyinActive()) return false
        val c = key[0].lowercaseChar()
        if (c !in ZHUYIN_KEYS) return routeZhuyinPunctuation(key)
        showZhuyinResult(rimeEngine.setInput(engineInput + c))
        return true
    }

    /** A punctuation mark typed in zhuyin: a composition ends with its first candidate, then the mark follows. */
    suspend fun routeZhuyinPunctuation(key: String?): Boolean {
        if (key == null || !zhuyinActive()) return false
        if (engineInput.isNotEmpty()) showZhuyinResult(rimeEngine.selectCandidate(0))
        withEditor { service.commitText(key) }
        return true
    }

    /** A hardware key in zhuyin: typed as the same key of the screen keyboard. */
    suspend fun routeZhuyinHardwareKey(event: KeyEvent?): Boolean {
        val ch = event?.unicodeChar ?: 0
        return ch != 0 && routeZhuyinKey(ch.toChar().toString(), event)
    }

    /** Commits what [result] holds and shows its composition, on the main thread. */
    private suspend fun showZhuyinResult(result: RimeProcessResult) {
        engineInput = result.inputText
        if (result.committedText.isNotEmpty()) withContext(Dispatchers.Main, zhuyinResultBody(result, 0))
        withContext(Dispatchers.Main, zhuyinResultBody(result, 1))
    }

    @Suppress("UNCHECKED_CAST")
    private fun zhuyinResultBody(result: RimeProcessResult, body: Int) =
        ZhuyinResultTask(this, result, null, body) as suspend CoroutineScope.() -> Any?

    /** Shows what the engine did: commits its text and publishes its composition, as the plugins rewrite it. */
    private suspend fun publish(result: RimeProcessResult) {
        engineInput = result.inputText
        val transform = if (result.inputText.isNotEmpty()) service.candidateTransform.transformFor(result) else null
        withEditor { showResult(result, transform) }
    }

    /** Commits what [result] holds and shows its composition (also the nine-key results). Main thread. */
    fun showResult(result: RimeProcessResult, transform: CandidateTransformResult? = null) {
        engineInput = result.inputText
        if (result.committedText.isNotEmpty()) service.commitTextAndPredict(result.committedText, true)
        // The contacts whose names (or initials) the code spells follow the first page, a pick of one
        // taking the first candidate's place with its text.
        val contacts = if (result.inputText.isEmpty() || result.hasPrevPage) emptyList()
        else ContactSuggestions.suggest(result.inputText, isT9Schema(service.uiState.value.currentSchemaId))
        if (contacts.isNotEmpty()) {
            val page = transform?.candidates ?: result.candidates.toList()
            val actions = transform?.actions ?: page.mapIndexed { i, c -> CandidateAction(i, c.text) }
            service.sessionController.updateUIWithResult(
                result.copy(candidates = (page + contacts.map { RimeCandidate(it.text, it.comment) }).toTypedArray()),
                actions + contacts.map { CandidateAction(0, it.text) },
            )
        } else if (transform == null) service.sessionController.updateUIWithResult(result)
        else service.sessionController.updateUIWithResult(result.copy(candidates = transform.candidates.toTypedArray()), transform.actions)
    }

    private fun clearCandidatesNow() {
        service.candidateState.value = service.candidateState.value.copy(
            candidates = emptyList(), comments = emptyList(), inputText = "", preedit = "",
            isComposing = false, hasPrev = false, hasNext = false,
        )
        service.endComposingInputBox()
    }

    /** Drops any composition, in the engine and on screen. */
    fun clearInputStateForKeys() {
        pendingCandidateCommit = null
        service.keyboardCallbacks.onT9CompositionCleared?.invoke()
        postRimeJob("clear") {
            if (RimeEngine.isInitialized()) rimeEngine.clearComposition()
            engineInput = ""
            withEditor { service.candidateState.value = CandidateState() }
        }
    }

    /** A hardware key: letters and editing keys while the keyboard is shown. */
    fun handleHardwareKey(event: KeyEvent): Boolean {
        val options = service.uiState.value.hardwareOptions
        // Ctrl + space switches between Chinese and English (the hardware keyboard page's shortcut).
        if (event.keyCode == KeyEvent.KEYCODE_SPACE && event.isCtrlPressed && options.ctrlSpace) {
            service.toggleInputMode()
            return true
        }
        if (event.isCtrlPressed || event.isAltPressed || event.isMetaPressed) return false
        val composing = service.candidateState.value.inputText.isNotEmpty()
        if (composing) hardwareCandidateKey(event, options)?.let { return it }
        when (event.keyCode) {
            KeyEvent.KEYCODE_DEL -> if (composing) handleKeyPress("delete", false) else return false
            KeyEvent.KEYCODE_SPACE -> if (composing) handleKeyPress("space", false) else return false
            KeyEvent.KEYCODE_ENTER -> if (composing) handleKeyPress("enter", false) else return false
            else -> {
                val ch = event.unicodeChar
                if (ch == 0 || service.uiState.value.isAsciiMode) return false
                val c = ch.toChar()
                // In zhuyin the punctuation keys (not the numpad's) are typed too.
                if (zhuyinActive() && (c.lowercaseChar() in ZHUYIN_KEYS ||
                        c in '!'..'~' && !c.isLetterOrDigit() && event.keyCode !in 144..161)
                ) {
                    postRimeJob("key") { routeZhuyinHardwareKey(event) }
                } else if (c in 'a'..'z' || c in 'A'..'Z') {
                    handleKeyPress(c.lowercase(), event.isShiftPressed, event)
                } else {
                    return false
                }
            }
        }
        return true
    }

    /**
     * A key on the candidates shown while composing: the arrows move the highlight (up and down,
     * and the paging keys the options name, turn the page), a digit picks its candidate of the
     * window, space the highlighted one, escape drops the composition. Null for any other key.
     */
    private fun hardwareCandidateKey(event: KeyEvent, options: HardwareKeyboardOptions): Boolean? {
        val state = service.candidateState.value
        val start = hardwareNavigation.windowStart(state)
        val snapshot = hardwareCandidateSnapshot(state, false, service.predictionManager.hasPendingPrediction)
        val shown = (snapshot.words.size - start).coerceIn(0, 10)
        val focused = hardwareNavigation.selectedIndex(snapshot)
        val page = hardwareCandidatePageDirection(event.keyCode, event.isShiftPressed, options)
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                val step = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
                if (shown == 0) return true
                hardwareNavigation.focus = HardwareCandidateNavigation.Focus(snapshot, ((focused ?: 0) + step).coerceIn(0, shown - 1))
                publishHardwareCandidateSelection()
            }
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_PAGE_UP -> turnHardwarePage(-1)
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_PAGE_DOWN -> turnHardwarePage(1)
            KeyEvent.KEYCODE_SPACE -> selectCandidate(start + (focused ?: 0))
            KeyEvent.KEYCODE_ESCAPE -> clearInputStateForKeys()
            else -> {
                val digit = hardwareCandidateDigitIndex(event.keyCode, event.isShiftPressed)
                when {
                    digit != null && digit < shown -> selectCandidate(start + digit)
                    digit != null -> Unit
                    page != 0 -> turnHardwarePage(page)
                    else -> return null
                }
            }
        }
        return true
    }

    /** Shows the engine's previous ([direction] -1) or next page of candidates. */
    internal fun turnHardwarePage(direction: Int) {
        hardwareNavigation.clear()
        postRimeJob("page") { publish(if (direction < 0) rimeEngine.pageUp() else rimeEngine.pageDown()) }
    }

    /** Redraws whatever shows the highlighted hardware candidate, on the main thread. */
    fun publishHardwareCandidateSelection() {
        service.mainHandler.post { hardwareSelectionRevision.intValue++ }
    }

    /** The key-up of a key [handleHardwareKey] took. */
    fun consumesHardwareKeyUp(event: KeyEvent): Boolean {
        val c = event.unicodeChar.toChar()
        return !service.uiState.value.isAsciiMode && !event.isCtrlPressed &&
            (c in 'a'..'z' || c in 'A'..'Z' || service.candidateState.value.inputText.isNotEmpty() ||
                zhuyinActive() && c.lowercaseChar() in ZHUYIN_KEYS)
    }

    /**
     * The candidates the hardware keyboard moves through: the engine's candidates while
     * composing, else the predictions (none while a prediction is still pending).
     */
    internal fun hardwareCandidateSnapshot(
        state: CandidateState,
        directLetters: Boolean,
        predictionPending: Boolean,
    ): HardwareCandidateSnapshot {
        val words = when {
            state.isComposing -> state.candidates
            predictionPending -> emptyList()
            else -> state.predictions
        }
        return HardwareCandidateSnapshot(state.engineRevision, state.inputText, directLetters, words)
    }
}
