/*
 * Runs the follow-up work for one key press, using the key, shift state, hardware event and letter
 * language given to the constructor. commitEnglish adds a letter to the pending English word:
 * Vietnamese letters first go through Telex rewriting kept in router.vietnameseTelex, and
 * everything else goes to commitEnglishLetter, with email domain suggestions refreshed afterwards.
 * The other methods treat isShifted as a flag that decides whether they act. They dispatch ASCII
 * mode changes, remember ASCII mode for each keyboard context, put schema import behind a warning
 * dialog, and save the enabled schema list.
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
import java.util.Collections

/**
 * isShifted is read by every method here; outside commitEnglish it works only as an on or off
 * switch.
 */
internal class RouteKeyPressNext(
    private val router: ImeKeyRouter,
    private val hardwareEvent: KeyEvent?,
    private val isShifted: Boolean,
    private val key: String,
    private val letterLanguage: LetterLanguage,
) {

    // ── commitEnglish ─────────────────────────────────────────

    private suspend fun commitEnglish(): CandidateState? {
        val svc = router.service
        // Pending predictions are dropped before the word changes, so a prediction made for the
        // earlier text is not applied to the new one.
        svc.predictionManager.invalidatePendingPredictions()
        // Whether domain suggestions were showing must be read before the next line clears them;
        // fresh domain suggestions are only computed further down when this is true.
        val hadDomainSuggestions = EmailSuffixes.isSuggestionList(
            svc.candidateState.value.associationCandidates
        )
        svc.candidateState.value =
            svc.candidateState.value.copy(associationCandidates = emptyList())
        // Read after the clear, so every state built from it starts with no association
        // candidates.
        val current = svc.candidateState.value
        // A glided word counts as being committed only when the pending text ends with it and the
        // editor text just before the cursor matches it exactly; in that case the Telex path is
        // skipped.
        val committingGlidedWord = current.glidedWord.isNotEmpty() &&
            current.pendingEnglishText.endsWith(current.glidedWord) &&
            svc.currentInputConnection?.getTextBeforeCursor(current.glidedWord.length, 0)
                ?.toString() == current.glidedWord
        // Full-width mode also skips Telex and is passed on when predictions are queued.
        val fullwidth = svc.textCommit.isJapaneseProfile &&
            svc.textCommit.isFullWidthPunctuation
        // Auto-capitalization applies only to on-screen keys pressed without shift. Any pending
        // lowercase override is cleared here, so it can only affect the very next press.
        val capitalize = hardwareEvent == null && !isShifted && run {
            val now = SystemClock.uptimeMillis()
            val pending = LowercaseOverride.pending
            if (pending != null) {
                LowercaseOverride.pending = null
                // The same letter again within 1000 ms skips auto-capitalization
                if (pending.first == key && now - pending.second in 0L..1000L) return@run false
            }
            router.capitalizeEnglishHere()
        }
        if (letterLanguage == LetterLanguage.VIETNAMESE && !committingGlidedWord && !fullwidth) {
            // If uppercasing produces more than one character, the key is kept as it was typed.
            val ch = if (isShifted || capitalize)
                key.uppercase().takeIf { it.length == 1 } ?: key
            else key.lowercase()
            val pendingText = current.pendingEnglishText
            val telex = router.vietnameseTelex
            val typed = ch[0]
            // raw holds the keystrokes and shown holds the rendered text. If the pending text no
            // longer equals what was last shown, raw restarts from the text in the editor.
            if (pendingText != telex.shown) telex.raw = pendingText
            val candidate = pendingText + typed
            // Telex rewrite of the syllable: text to show, and whether the typed letter is kept literally
            val rewrite: Pair<String, Boolean>? = run {
                val syllable = VietnameseTelex.parse(pendingText) ?: return@run null
                val tone = syllable.tone
                val letters = syllable.letters
                val lower = typed.lowercaseChar()
                // The tone keys s, f, r, x and j map by position to tones 0 to 4; for example 'r'
                // gives 2. They only apply to a syllable that has a vowel, and only when the
                // result is plausible; otherwise the letter falls through as a literal.
                if (lower in "sfrxj") {
                    if (syllable.hasVowel()) {
                        val toneIndex = "sfrxj".indexOf(lower)
                        // Typing the same tone key again removes the tone and keeps the letter
                        if (tone == toneIndex) {
                            return@run VietnameseTelex.render(-1, letters) + typed to true
                        }
                        if (VietnameseTelex.plausible(toneIndex, letters)) {
                            return@run VietnameseTelex.render(toneIndex, letters) to false
                        }
                    }
                } else if (lower == 'z') {
                    // 'z' clears a tone that is set and is itself consumed.
                    if (tone >= 0 && syllable.hasVowel()) {
                        return@run VietnameseTelex.render(-1, letters) to false
                    }
                } else if (lower == 'w') {
                    val nucleus = VietnameseTelex.nucleus(letters)
                    if (nucleus != null) {
                        val (start, end) = nucleus
                        // Checks neighbouring pairs in the nucleus for u/ư followed by o/ơ that
                        // are not both already horned. For example "uo" plus w becomes "ươ". If
                        // that result is not plausible, null is returned and the 'w' is appended
                        // literally, without trying the single-vowel horns.
                        for (i in start until end - 1) {
                            val first = letters[i].char
                            val second = letters[i + 1].char
                            if (first in "u\u01b0" && second in "o\u01a1" &&
                                (first != '\u01b0' || second != '\u01a1')
                            ) {
                                val changed = ArrayList(letters)
                                changed[i] = letters[i].copy(char = '\u01b0')
                                changed[i + 1] = letters[i + 1].copy(char = '\u01a1')
                                if (VietnameseTelex.plausible(tone, changed)) {
                                    return@run VietnameseTelex.render(tone, changed) to false
                                }
                                return@run null
                            }
                        }
                        // A second 'w' undoes the horn/breve
                        if ((start until end).any { letters[it].char in "\u01b0\u01a1\u0103" }) {
                            val undone = letters.map {
                                it.copy(char = VietnameseTelex.HORN_UNDO[it.char] ?: it.char)
                            }
                            return@run VietnameseTelex.render(tone, undone) + typed to true
                        }
                        // Otherwise it tries u, o and a in that order, horning the first one found
                        // in the nucleus and keeping the first change that stays valid and
                        // plausible. For example "ta" plus w becomes "tă".
                        for ((plain, horned) in listOf('u' to '\u01b0', 'o' to '\u01a1', 'a' to '\u0103')) {
                            val index = (start until end).firstOrNull { letters[it].char == plain } ?: continue
                            val changed = ArrayList(letters)
                            changed[index] = letters[index].copy(char = horned)
                            if (VietnameseTelex.validNucleus(changed) && VietnameseTelex.plausible(tone, changed)) {
                                return@run VietnameseTelex.render(tone, changed) to false
                            }
                        }
                    }
                } else if (lower == 'a' || lower == 'e' || lower == 'o') {
                    val nucleus = VietnameseTelex.nucleus(letters)
                    if (nucleus != null) {
                        val (start, end) = nucleus
                        // The !! relies on lower being a, e or o, which the branch condition
                        // guarantees.
                        val hatted = VietnameseTelex.HAT[lower]!!
                        // A repeated vowel key removes an existing circumflex
                        val hatIndex = (start until end).lastOrNull { letters[it].char == hatted }
                        if (hatIndex != null) {
                            val changed = ArrayList(letters)
                            changed[hatIndex] = letters[hatIndex].copy(char = lower)
                            return@run VietnameseTelex.render(tone, changed) + typed to true
                        }
                        // Otherwise the last plain vowel of the same key gets the circumflex; for
                        // example "to" plus o becomes "tô".
                        val plainIndex = (start until end).lastOrNull { letters[it].char == lower }
                        if (plainIndex != null) {
                            val changed = ArrayList(letters)
                            changed[plainIndex] = letters[plainIndex].copy(char = hatted)
                            if (VietnameseTelex.validNucleus(changed) && VietnameseTelex.plausible(tone, changed)) {
                                return@run VietnameseTelex.render(tone, changed) to false
                            }
                        }
                    }
                    return@run null
                } else if (lower == 'd') {
                    // 'd' rewrites only a syllable of exactly one letter: "d" plus d becomes "đ",
                    // and "đ" plus d becomes the literal "dd".
                    val letter = letters.singleOrNull()
                    if (letter != null) {
                        if (letter.char == 'd') {
                            return@run VietnameseTelex.render(
                                -1,
                                Collections.singletonList(letter.copy(char = '\u0111')),
                            ) to false
                        }
                        if (letter.char == '\u0111') {
                            return@run VietnameseTelex.render(
                                -1,
                                Collections.singletonList(letter.copy(char = 'd')),
                            ) + typed to true
                        }
                    }
                }
                null
            }
            // With no rewrite, the letter is appended to raw. shown is the pending text plus the
            // letter, unless that differs from raw and does not parse as a plausible syllable;
            // then the raw keystrokes are shown instead.
            if (rewrite == null) {
                telex.raw = telex.raw + typed
                var shown = candidate
                if (candidate != telex.raw &&
                    VietnameseTelex.parse(candidate)
                        ?.let { VietnameseTelex.plausible(it.tone, it.letters) } != true
                ) {
                    shown = telex.raw
                }
                telex.shown = shown
            } else {
                val (text, literal) = rewrite
                // A literal undo that is not plausible but still carries a tone or a marked letter
                // shows the raw keystrokes. Other literal results make raw equal to the text.
                // Non-literal rewrites keep the keystrokes in raw and show the rendered text.
                val keepRaw = literal &&
                    VietnameseTelex.parse(text)
                        ?.let { VietnameseTelex.plausible(it.tone, it.letters) } != true &&
                    VietnameseTelex.parse(text)?.let { syllable ->
                        syllable.tone >= 0 ||
                            syllable.letters.any { it.char in "\u0103\u00e2\u00ea\u00f4\u01a1\u01b0\u0111" }
                    } == true
                if (keepRaw) {
                    telex.raw = telex.raw + typed
                    telex.shown = telex.raw
                } else if (literal) {
                    telex.raw = text
                    telex.shown = text
                } else {
                    telex.raw = telex.raw + typed
                    telex.shown = text
                }
            }
            val shown = telex.shown
            // The editor text is replaced only when Telex output differs from plain appending. On
            // success the method returns at once, bypassing commitEnglishLetter. On failure the
            // Telex state is cleared and the letter is committed the normal way.
            if (shown != pendingText + ch) {
                if (svc.replaceBeforeCursor(pendingText, shown)) {
                    val state = current.copy(pendingEnglishText = shown, glidedWord = "")
                    svc.candidateState.value = state
                    return state
                }
                telex.raw = ""
                telex.shown = ""
            }
        }
        // A null result leaves candidateState as it is.
        val next = commitEnglishLetter(
            current,
            key,
            isShifted || capitalize,
            svc::supportsEnglishCandidateReplace,
            committingGlidedWord,
            SettingsPreferences.isSmartPredictionEnabled(svc),
            { router.queueEnglishPrediction(it, fullwidth) },
        )
        next?.let { svc.candidateState.value = it }
        // Domain suggestions are rebuilt only if they were showing before, replacement is
        // supported and the editor is not secret. Up to 64 characters before the cursor are read,
        // and a failed read counts as no text.
        val emailSuggestions =
            if (next != null && hadDomainSuggestions &&
                next.englishReplaceSupported && !svc.editorSecret
            ) {
                EmailSuffixes.typedDomain(
                    runCatching { svc.currentInputConnection?.getTextBeforeCursor(64, 0) }.getOrNull()
                )
                    ?.let(EmailSuffixes::matching)
                    .orEmpty()
            } else {
                emptyList()
            }
        if (next != null && emailSuggestions.isNotEmpty()) {
            svc.candidateState.value =
                next.copy(associationCandidates = emailSuggestions)
            // When email suggestions are shown, the state has been updated but null is returned to
            // the caller.
            return null
        }
        return next
    }

    // ── logAsciiModeChanged ──────────────────────────────────

    suspend fun logAsciiModeChanged(
        vm: KeyboardViewModel,
        uiState: KeyboardUiState,
        kb: KeyboardLayoutState,
        page: KeyboardPage,
        viewState: State<KeyboardViewState>,
    ) = vm.run {
        // Shifted presses neither log nor dispatch anything.
        if (!isShifted) {
            FileLogger.i(
                "XimeKeyboard",
                "AsciiModeChanged: isAsciiMode=${uiState.isAsciiMode}, schemaId=${uiState.currentSchemaId}" +
                    ", kb=$kb, vs=${viewState.value}, page=$page",
            )
            // The dispatch carries the schema id and ASCII mode that were current when this call
            // ran.
            dispatch(
                KeyboardDispatchAction.AsciiModeChanged(
                    uiState.currentSchemaId,
                    uiState.isAsciiMode
                )
            )
        }
    }

    // ── syncAsciiContext ──────────────────────────────────────

    suspend fun syncAsciiContext(
        vm: KeyboardViewModel,
        uiState: KeyboardUiState,
        callbacks: KeyboardCallbacks,
        lastAsciiContext: MutableState<AsciiKeyboardContext?>,
        viewState: MutableState<KeyboardViewState>,
    ) = vm.run {
        // The last context is stored even for shifted presses, so the next call compares against
        // it.
        val previous = lastAsciiContext.value
        val current = asciiContext(viewState.value)
        lastAsciiContext.value = current
        if (!isShifted && previous != null && previous != current) {
            // Remember the ASCII mode of the context being left
            when (previous.ordinal) {
                0 -> vm.asciiStateMachine.firstContextAscii = uiState.isAsciiMode
                1 -> vm.asciiStateMachine.secondContextAscii = uiState.isAsciiMode
                2 -> vm.asciiStateMachine.thirdContextAscii = uiState.isAsciiMode
                else -> throw NoWhenBranchMatchedException()
            }
            // When targetFor gives null, nothing is switched; otherwise target is only logged, and
            // the ime_switch key press does the actual toggle.
            val target =
                vm.asciiStateMachine.targetFor(current, uiState.isAsciiMode)
                    ?: return@run
            FileLogger.i(
                "XimeKeyboard",
                "ascii sync: ${previous.name}(${uiState.isAsciiMode}) -> ${current.name}($target)",
            )
            // The second argument is false, so the synthetic ime_switch press is passed on as
            // unshifted.
            callbacks.onKeyPress("ime_switch", false)
        }
    }

    // ── requestSchemaImportWarning ────────────────────────────

    suspend fun requestSchemaImportWarning(
        pending: MutableState<Boolean>,
        context: Context,
        importLauncher: ManagedActivityResultLauncher<Unit, *>,
        pendingAction: MutableState<() -> Unit>,
        pendingDialog: MutableState<Boolean>,
    ) {
        // Acts only when shifted.
        if (isShifted) {
            // The pending flag stops a second request while it is true; nothing in this method
            // resets it.
            if (!pending.value) {
                pending.value = true
                val doImport = { importLauncher.launch(Unit) }
                // If the warning was dismissed before, the picker opens straight away; otherwise
                // the import is stored in pendingAction and the dialog is shown, so whatever
                // handles the dialog has to run that stored action.
                if (context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                        .getBoolean("schema_import_warning_dismissed", false)
                ) {
                    doImport()
                } else {
                    pendingAction.value = doImport
                    pendingDialog.value = true
                }
            }
        }
    }

    // ── updateSchemas ─────────────────────────────────────────

    suspend fun updateSchemas(
        ctx: SchemaSettingsViewModel,
        meta: SchemaMeta,
        before: ArrayList<String>,
        updated: List<String>,
        enabledSchemas: ArrayList<String>,
    ): Pair<List<String>, String> = ctx.run {
        // When shifted, the newly enabled schema is placed last before the list is saved.
        if (isShifted) {
            InputModes.placeNewlyEnabledLast(
                context,
                before,
                updated,
                Collections.singletonList(meta.schemaId),
            )
        }
        SchemaManager.setEnabledSchemas(context, enabledSchemas)
        // Shifted enables language preferences for the schema; unshifted moves the current schema
        // away from one that is now disabled.
        if (isShifted) {
            LanguagePreferences.enableForSchema(context, meta.schemaId)
        } else {
            RimeConfigHelper.moveOffDisabledSchema(context)
        }
        // Both values are read back from storage after the writes above, not taken from the
        // arguments.
        Pair(SchemaManager.getEnabledSchemas(context), SettingsPreferences.getCurrentSchema(context))
    }
}
