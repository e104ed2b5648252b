/*
 * Routes a letter key from the full keyboard through Vietnamese Telex editing, English letter
 * commit, completion caching and e-mail domain suggestions, and also holds small helpers for
 * ASCII-mode reporting, ASCII context syncing, schema import start and saving enabled schemas.
 * handleFullKeyboardKeyPress reads the service's candidate state and may rewrite the text before
 * the cursor using the vietnameseTelex raw/shown pair. Otherwise it hands the key to
 * commitEnglishLetter and writes the resulting state back into service.candidateState. The raw and
 * shown strings persist across calls and are only kept while the field still shows telex.shown.
 */
package com.melrorio.xime.service

import android.content.Context
import android.os.SystemClock
import android.view.KeyEvent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SchemaMeta
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.AsciiKeyboardContext
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.KeyboardDispatchAction
import com.melrorio.xime.ui.keyboard.KeyboardLayoutState
import com.melrorio.xime.ui.keyboard.KeyboardViewState
import com.melrorio.xime.ui.keyboard.asciiContext
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import com.melrorio.xime.util.commitEnglishLetter
import kotlin.uuid.pending
import kotlinx.serialization.json.internal.Composer

/**
 * Computes the candidate state after a letter key, applying Vietnamese Telex editing and
 * e-mail domain suggestions where they apply.
 */
internal fun ImeKeyRouter.handleFullKeyboardKeyPress(
    key: String,
    hardwareEvent: KeyEvent?,
    isShifted: Boolean,
    letterLanguage: LetterLanguage,
): CandidateState? {
    // Runs on every key press before any state change, whichever path below returns.
    service.predictionManager.invalidatePendingPredictions()
    // Captured before the state changes below, so it tells whether e-mail domains were showing
    // when the key arrived; it later both blocks the completion refresh and enables domain
    // filtering.
    val keepVisualCandidates =
        EmailSuffixes.isSuggestionList(service.candidateState.value.associationCandidates)
    val value = service.candidateState.value
    // Typing right after a glided word that is still in front of the cursor continues that word.
    val continuesGlidedWord = value.glidedWord.isNotEmpty() &&
        value.pendingEnglishText.endsWith(value.glidedWord) &&
        service.currentInputConnection
            ?.getTextBeforeCursor(value.glidedWord.length, 0)
            ?.toString() == value.glidedWord
    // In Japanese full-width punctuation mode Telex is skipped, and the flag is passed to
    // commitText for each commit this key makes.
    val japaneseFullWidth =
        service.textCommit.isJapaneseProfile() && service.textCommit.isFullWidthPunctuation()
    // Auto-capitalization is only considered for soft keys pressed without shift; hardware and
    // shifted keys get false.
    val autoCaps = if (hardwareEvent == null && !isShifted) {
        // A key recorded shortly before opts this key press out of auto-capitalization once.
        val now = SystemClock.uptimeMillis()
        val skip = pending
        var suppressed = false
        if (skip != null) {
            val skippedKey = skip.first
            val skippedAt = skip.second
            pending = null
            // Example: a recorded "a" at 5000 ms and this "a" at 5400 ms give 400, inside 0..1000,
            // so auto-caps is skipped; at 6200 ms, or for another key, it applies. The record is
            // cleared either way, so it acts at most once.
            if (skippedKey == key && now - skippedAt in 0L..1000L) {
                suppressed = true
            }
        }
        !suppressed && capitalizeEnglishHere()
    } else {
        false
    }

    if (letterLanguage == LetterLanguage.VIETNAMESE && !continuesGlidedWord && !japaneseFullWidth) {
        // Lowercase unless shift or auto-caps applies; an uppercase form longer than one character
        // keeps the key as given.
        val typed = if (!isShifted && !autoCaps) {
            key.lowercase()
        } else {
            key.uppercase().takeIf { it.length == 1 } ?: key
        }
        val pendingEnglishText = value.pendingEnglishText
        val telex = vietnameseTelex
        // Only the first character drives Telex, so key must be non-empty here.
        val letter = typed[0]
        // The raw keystrokes only carry over while the field still shows what Telex produced.
        if (pendingEnglishText != telex.shown) {
            telex.raw = pendingEnglishText
        }
        var shownText = pendingEnglishText + letter
        // A null parse means the pending text is not a syllable, so no Telex edit applies and the
        // letter is appended plainly.
        val syllable = EnglishPhrases.parse(pendingEnglishText)
        // The flag is set when the edit undoes a mark and the typed letter follows as plain text.
        val edit: Composer? = run {
            if (syllable == null) return@run null
            val toneIndex = syllable.nextRouteIndex
            val letters = syllable.routes
            val lower = letter.lowercaseChar()
            when {
                // Tone keys map by their position in "sfrxj" to 0..4. If the syllable already has
                // that tone index, for example 0 followed by another "s", the tone is removed and
                // the letter appended as an undo; otherwise the tone is set only when plausible,
                // and there is no edit if it is not.
                lower in "sfrxj" -> {
                    if (syllable.hasVowel()) {
                        val tone = "sfrxj".indexOf(letter.lowercaseChar())
                        if (toneIndex == tone) {
                            return@run Composer(EnglishPhrases.render(-1, letters) + letter, true)
                        }
                        if (EnglishPhrases.plausible(tone, letters)) {
                            return@run Composer(EnglishPhrases.render(tone, letters), false)
                        }
                    }
                }
                // For "w" the order is: mark a "uo" pair, else undo existing marks, else mark one
                // plain vowel.
                lower == 'w' -> {
                    val range = EnglishPhrases.nucleus(letters)
                    if (range != null) {
                        val start = range.first
                        val end = range.second
                        // "uo" pairs take both horns at once.
                        for (i in start until end - 1) {
                            val first = letters[i].char
                            val second = letters[i + 1].char
                            if (first in "u\u01b0" && second in "o\u01a1" &&
                                (first != '\u01b0' || second != '\u01a1')
                            ) {
                                val changed = ArrayList(letters)
                                changed[i] = letters[i].copy(char = '\u01b0')
                                changed[i + 1] = letters[i + 1].copy(char = '\u01a1')
                                return@run if (EnglishPhrases.plausible(toneIndex, changed)) {
                                    Composer(EnglishPhrases.render(toneIndex, changed), false)
                                } else {
                                    null
                                }
                            }
                        }
                        // A second "w" removes the horns again.
                        if ((start until end).any { letters[it].char in "\u01b0\u01a1\u0103" }) {
                            val undone = letters.map {
                                it.copy(char = VietnameseTelex.HORN_UNDO[it.char] ?: it.char)
                            }
                            return@run Composer(EnglishPhrases.render(toneIndex, undone) + letter, true)
                        }
                        // Only the first plain vowel found, tried in the order u, o, a, is marked,
                        // and only if the new nucleus is valid and the tone is still plausible.
                        for ((plain, horned) in listOf('u' to '\u01b0', 'o' to '\u01a1', 'a' to '\u0103')) {
                            val index = (start until end).firstOrNull { letters[it].char == plain }
                            if (index != null) {
                                val changed = ArrayList(letters)
                                changed[index] = letters[index].copy(char = horned)
                                if (EnglishPhrases.validNucleus(changed) &&
                                    EnglishPhrases.plausible(toneIndex, changed)
                                ) {
                                    return@run Composer(EnglishPhrases.render(toneIndex, changed), false)
                                }
                            }
                        }
                    }
                }
                lower == 'a' || lower == 'e' || lower == 'o' -> {
                    val range = EnglishPhrases.nucleus(letters)
                    if (range != null) {
                        val start = range.first
                        val end = range.second
                        val base = letter.lowercaseChar()
                        // HAT must have an entry for each of a, e and o, or the non-null assertion
                        // throws.
                        val hat = VietnameseTelex.HAT[base]!!
                        // Repeating the vowel on a hatted vowel removes the hat.
                        val hatIndex = (start until end).lastOrNull { letters[it].char == hat }
                        if (hatIndex != null) {
                            val changed = ArrayList(letters)
                            changed[hatIndex] = letters[hatIndex].copy(char = base)
                            return@run Composer(EnglishPhrases.render(toneIndex, changed) + letter, true)
                        }
                        val plainIndex = (start until end).lastOrNull { letters[it].char == base }
                        if (plainIndex != null) {
                            val changed = ArrayList(letters)
                            changed[plainIndex] = letters[plainIndex].copy(char = hat)
                            if (EnglishPhrases.validNucleus(changed) &&
                                EnglishPhrases.plausible(toneIndex, changed)
                            ) {
                                return@run Composer(EnglishPhrases.render(toneIndex, changed), false)
                            }
                        }
                    }
                    return@run null
                }
                lower == 'd' -> {
                    // "d" only acts on a one-letter syllable: a plain d becomes the stroked form
                    // with no tone, and a second "d" restores d and appends the letter as an undo.
                    val single = letters.singleOrNull()
                    if (single != null) {
                        if (single.char == 'd') {
                            return@run Composer(
                                EnglishPhrases.render(-1, listOf(single.copy(char = '\u0111'))),
                                false,
                            )
                        }
                        if (single.char == '\u0111') {
                            return@run Composer(
                                EnglishPhrases.render(-1, listOf(single.copy(char = 'd'))) + letter,
                                true,
                            )
                        }
                    }
                }
                lower == 'z' -> {
                    // "z" clears the tone mark.
                    if (toneIndex >= 0 && syllable.hasVowel()) {
                        return@run Composer(EnglishPhrases.render(-1, letters), false)
                    }
                }
            }
            null
        }
        // With no edit, raw always records the keystroke; if plain appending diverges from raw and
        // gives no plausible syllable, the raw keystrokes are shown instead.
        if (edit == null) {
            telex.raw = telex.raw + letter
            if (shownText != telex.raw) {
                val parsed = EnglishPhrases.parse(shownText)
                val plausible = parsed != null &&
                    EnglishPhrases.plausible(parsed.nextRouteIndex, parsed.routes)
                if (!plausible) {
                    shownText = telex.raw
                }
            }
            telex.shown = shownText
        } else {
            // writingFirst carries the undo flag and writer carries the edited text built above.
            val undoesMark = edit.writingFirst
            val text = edit.writer as String
            // An implausible undo that still carries marks falls back to the raw keystrokes.
            val fallBackToRaw = undoesMark && run {
                val parsed = EnglishPhrases.parse(text)
                if (parsed != null && EnglishPhrases.plausible(parsed.nextRouteIndex, parsed.routes)) {
                    false
                } else {
                    // The fallback applies only when the text still has a tone index of 0 or more,
                    // or contains any of the listed marked letters.
                    val reparsed = EnglishPhrases.parse(text)
                    reparsed != null && (
                        reparsed.nextRouteIndex >= 0 ||
                            reparsed.routes.any {
                                it.char in "\u0103\u00e2\u00ea\u00f4\u01a1\u01b0\u0111"
                            }
                        )
                }
            }
            // Three outcomes: a fallback shows the raw keystrokes; an accepted undo restarts raw
            // from the shown text, so later marks start fresh; a normal edit keeps raw
            // accumulating keystrokes while showing the edited text.
            if (fallBackToRaw) {
                telex.raw = telex.raw + letter
                telex.shown = telex.raw
            } else if (undoesMark) {
                telex.raw = text
                telex.shown = text
            } else {
                telex.raw = telex.raw + letter
                telex.shown = text
            }
        }
        val shown = telex.shown
        // If Telex produced exactly the plainly appended letter, nothing is replaced and the key
        // falls through to the ordinary commit below. Otherwise the pending text is swapped in
        // place and the state is returned early with glidedWord cleared; if the replace fails, the
        // Telex pair is reset and the key also falls through.
        if (shown != pendingEnglishText + typed) {
            if (service.replaceBeforeCursor(pendingEnglishText, shown)) {
                val state = value.copy(pendingEnglishText = shown, glidedWord = "")
                service.candidateState.value = state
                return state
            }
            telex.raw = ""
            telex.shown = ""
        }
    }

    val smartPredictionEnabled = SettingsPreferences.isSmartPredictionEnabled(service)
    // Receives the effective shift (shift or auto-caps) and a commit callback; a null result means
    // the key was not taken, and the candidate state is left unchanged here.
    val consumedState = commitEnglishLetter(
        value,
        key,
        isShifted || autoCaps,
        service::supportsEnglishCandidateReplace,
        continuesGlidedWord,
        smartPredictionEnabled,
    ) { text: String -> commitText(text, japaneseFullWidth) }
    if (consumedState != null) {
        // The sequence is bumped for each consumed key, but the cache is cleared only when a new
        // word starts or a glided word continues, so it is kept across letters of one word.
        englishCompletionSequence.incrementAndGet()
        if (value.pendingEnglishText.isEmpty() || continuesGlidedWord) {
            englishCompletionCache.clear()
        }
        // Completions are tracked only for editors that support candidate replace and are not
        // secret; otherwise englishCompletionPending becomes null.
        englishCompletionPending = consumedState.pendingEnglishText.takeIf {
            consumedState.englishReplaceSupported && !service.editorSecret
        }
        // A refresh is flagged at a word start, on a continued glided word, or while the first
        // completion is still pending, but never while e-mail domains are visible.
        val shouldRefreshCompletions = englishCompletionPending != null &&
            (value.pendingEnglishText.isEmpty() ||
                continuesGlidedWord ||
                value.englishFirstCompletionPending) &&
            !keepVisualCandidates
        // Cached completions for the new pending text are shown when present, else the association
        // candidates from commitEnglishLetter.
        val visualCandidates = if (englishCompletionPending == null) {
            consumedState.associationCandidates
        } else {
            cachedEnglishCompletions(consumedState.pendingEnglishText)
                ?: consumedState.associationCandidates
        }
        service.candidateState.value = consumedState.copy(
            associationCandidates = visualCandidates,
            englishFirstCompletionPending = shouldRefreshCompletions,
        )
    }
    // While e-mail domains are shown, keep offering the domains matching what was typed.
    val emailDomains = if (consumedState != null && keepVisualCandidates &&
        consumedState.englishReplaceSupported && !service.editorSecret
    ) {
        // Reading the last 64 characters may throw or return null; both lead to an empty domain
        // list.
        val textBeforeCursor = runCatching {
            service.currentInputConnection?.getTextBeforeCursor(64, 0)
        }.getOrNull()
        val typedDomain = EmailSuffixes.typedDomain(textBeforeCursor)
        typedDomain?.let { EmailSuffixes.matching(it) } ?: emptyList()
    } else {
        emptyList()
    }
    // Matching domains replace the candidates and cancel completion tracking; null is returned
    // although the key was consumed and the state already written.
    if (consumedState != null && emailDomains.isNotEmpty()) {
        englishCompletionPending = null
        service.candidateState.value = consumedState.copy(
            associationCandidates = emailDomains,
            englishFirstCompletionPending = false,
        )
        return null
    }
    return consumedState
}

/** Reports a changed ASCII mode to the keyboard view model unless [skipDispatch] is set. */
internal fun dispatchAsciiModeChanged(
    skipDispatch: Boolean,
    uiState: KeyboardUiState,
    layoutState: KeyboardLayoutState,
    page: KeyboardPage,
    viewModel: KeyboardViewModel,
    viewState: State<KeyboardViewState>,
) {
    // With skipDispatch set, nothing is logged or dispatched; otherwise the log line and the
    // action both take the schema id and mode from uiState.
    if (!skipDispatch) {
        val isAsciiMode = uiState.isAsciiMode
        val currentSchemaId = uiState.currentSchemaId
        FileLogger.i(
            "XimeKeyboard",
            "AsciiModeChanged: isAsciiMode=" + isAsciiMode + ", schemaId=" + currentSchemaId +
                ", kb=" + layoutState + ", vs=" + viewState.value + ", page=" + page,
        )
        viewModel.dispatch(KeyboardDispatchAction.AsciiModeChanged(currentSchemaId, uiState.isAsciiMode))
    }
}

/**
 * Remembers the ASCII mode of the context being left and switches the mode when the new
 * context expects a different one.
 */
internal fun syncAsciiContext(
    skipSync: Boolean,
    viewModel: KeyboardViewModel,
    uiState: KeyboardUiState,
    callbacks: KeyboardCallbacks,
    lastContext: MutableState<AsciiKeyboardContext?>,
    viewState: MutableState<KeyboardViewState>,
) {
    val previous = lastContext.value
    val context = asciiContext(viewState.value)
    // Updated even when skipSync is set, so a skipped sync still records the new context and the
    // next change compares against it.
    lastContext.value = context
    // Nothing syncs on the first call, when there is no previous context, or when the context is
    // unchanged.
    if (!skipSync && previous != null && previous != context) {
        val asciiStateMachine = viewModel.asciiStateMachine
        val isAsciiMode = uiState.isAsciiMode
        // The mode in force when leaving is stored in the field chosen by the previous context's
        // ordinal; ordinals above 2 throw.
        when (previous.ordinal) {
            0 -> asciiStateMachine.connectivityManager = isAsciiMode
            1 -> asciiStateMachine.listener = isAsciiMode
            2 -> asciiStateMachine.networkCallback = isAsciiMode
            else -> throw NoWhenBranchMatchedException()
        }
        // A non-null target means the new context needs a different mode, and the switch is made
        // through an "ime_switch" key press.
        val target = viewModel.asciiStateMachine.targetFor(context, isAsciiMode)
        if (target != null) {
            FileLogger.i(
                "XimeKeyboard",
                "ascii sync: " + previous.name + "(" + isAsciiMode + ") -> " + context.name + "(" + target + ")",
            )
            callbacks.onKeyPress("ime_switch", false)
        }
    }
}

/** Opens the schema import picker once, showing the warning first unless it was dismissed. */
internal fun startSchemaImport(
    importRequested: Boolean,
    started: MutableState<Boolean>,
    launcher: ManagedActivityResultLauncher<Array<String>, *>,
    context: Context,
    pendingAction: MutableState<(() -> Unit)?>,
    showWarning: MutableState<Boolean>,
) {
    // started prevents a relaunch while importRequested stays true; it is set before either path,
    // so a deferred picker also counts as started.
    if (importRequested && !started.value) {
        started.value = true
        val openPicker: () -> Unit = { launcher.launch(arrayOf("*/*")) }
        // Mode 0 is private mode. If the warning was not dismissed, the picker is only stored in
        // pendingAction for later and the warning flag is raised.
        if (context.getSharedPreferences("kime_settings", 0)
                .getBoolean("schema_import_warning_dismissed", false)
        ) {
            openPicker()
        } else {
            pendingAction.value = openPicker
            showWarning.value = true
        }
    }
}

/** Stores the enabled schemas after one was toggled and returns the enabled schemas and the current one. */
internal fun SchemaSettingsViewModel.saveSchemaEnabled(
    enabled: Boolean,
    modeOrder: ArrayList<String>,
    previousModes: List<String>,
    meta: SchemaMeta,
    enabledSchemaIds: ArrayList<String>,
): Pair<List<String>, String?> {
    // Order placement happens before the enabled list is written, and only for a newly enabled
    // schema.
    if (enabled) {
        InputModes.placeNewlyEnabledLast(context, modeOrder, previousModes, listOf(meta.schemaId))
    }
    SchemaManager.setEnabledSchemas(context, enabledSchemaIds)
    if (enabled) {
        LanguagePreferences.enableForSchema(context, meta.schemaId)
    } else {
        // After a schema is disabled, the current schema is moved off it, so the current schema
        // must be read back afterwards.
        RimeConfigHelper.moveOffDisabledSchema(context)
    }
    // Both values are read back from storage after the writes rather than taken from the
    // arguments.
    val enabledSchemas = SchemaManager.getEnabledSchemas(context)
    val currentSchema = SettingsPreferences.getCurrentSchema(context)
    return Pair(enabledSchemas, currentSchema)
}
