/*
 * Runs one of several short key-handling bodies on the input method service, chosen by classId,
 * each acting on the key string it was built with. create copies router, key and classId into a
 * fresh instance, and invoke runs that copy's invokeSuspend at once. No body suspends, so the work
 * finishes inside invoke. Bodies commit text, send key events into the editor, update candidate
 * state held on the service, or join punctuation to pending English text, and some report whether
 * the input was accepted.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import android.view.KeyEvent
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SettingsPreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

// One class for several key-handling coroutine bodies; classId picks the body.
class ZhuyinKeyTask(
    val router: ImeKeyRouter,
    val key: String,
    completion: Continuation<Any?>?,
    val classId: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * Keeps classId so the copy runs the same body; the value argument is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ZhuyinKeyTask(router, key, completion as Continuation<Any?>, classId)
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Any?>): Any? {
        val instance = create(scope, continuation) as ZhuyinKeyTask
        val result = Unit
        // Ids 2, 3, 4, 8 and 14 hand their body's value back to the caller, such as whether the
        // key was accepted; every other id discards it and returns Unit.
        return when (classId) {
            2, 3, 4, 8, 14 -> instance.invokeSuspend(Result.success(result))
            else -> {
                instance.invokeSuspend(Result.success(result))
                result
            }
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? = when (classId) {
        0 -> {
            router.service.commitText(key)
            Unit
        }
        1 -> {
            val gs = router.service.digitSeparatorGuess
            val ts = router.service.textCommit
            // The key's first character is recorded as the pending digit separator only when the
            // text committer allows one and full-width punctuation is on, and any stored undo is
            // dropped.
            if (ts.digitSeparatorAllowed() && ts.isFullWidthPunctuation) {
                gs.pending = key[0]
                gs.undo = null
            }
            Unit
        }
        2 -> {
            // Returns false outside direct field input. Otherwise pending predictions and
            // candidates are reset first, and empty literal text counts as handled (true).
            if (router.usesDirectFieldInput) {
                val text = router.service.editorInputPolicy.field.typedLiteral(key)
                router.service.predictionManager.invalidatePendingPredictions()
                router.service.candidateState.value = CandidateState()
                if (text.isEmpty()) true else {
                    if (router.keyEventFieldKinds.contains(router.service.editorInputPolicy.field.kind)) {
                        router.service.currentInputConnection?.let { conn ->
                            val numberMode = router.service.editorInputPolicy.field.kind ==
                                EditorFieldPolicy.Kind.NUMBER
                            // Characters go out as key events, but in a NUMBER field a '.' is sent
                            // as a period key code, so "3.5" becomes '3', KEYCODE_PERIOD, '5'.
                            // With no input connection the result is false.
                            for (ch in text) {
                                if (numberMode && ch == '.') {
                                    router.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_PERIOD)
                                } else {
                                    router.service.sendKeyChar(ch)
                                }
                            }
                            true
                        } ?: false
                    } else {
                        val committed = router.service.currentInputConnection?.commitText(text, 1) == true
                        // Email suffixes are offered only after a successful commit into an
                        // ADDRESS field.
                        if (committed && router.service.editorInputPolicy.field.kind ==
                            EditorFieldPolicy.Kind.ADDRESS
                        ) {
                            router.offerEmailSuffixes()
                        }
                        committed
                    }
                }
            } else {
                false
            }
        }
        3 -> {
            router.service.commitTextAndPredict(key, false, false).accepted
        }
        4 -> {
            val service = router.service
            val currentUiState = (service.uiState.value as InputUIState).let { state ->
                if (state.isAsciiMode) {
                    state to InputLanguage.ENGLISH
                } else if (state.inputProfile.typesLettersDirectly) {
                    state to state.inputProfile.language
                } else {
                    null
                }
            }
            // Proceeds only in ASCII mode (treated as English) or for profiles that type letters
            // directly; any other state returns null, so the key is not taken here.
            val (state, language) = currentUiState ?: return null
            val csCateCorrect = (service.candidateState.value as CandidateState) to
                router.service.predictionManager
            val (cs, ps) = csCateCorrect
            val keyStr = key
            val pendingKeyText = cs.pendingEnglishText

            // An apostrophe is joined only after a letter in the pending English text, and outside
            // English only for letter languages other than Russian, Korean and Vietnamese. A
            // hyphen is joined only for Malay, also after a letter. For example, pending "don"
            // plus "'" in English continues, while pending "don " returns null.
            if (keyStr == "'") {
                val last = pendingKeyText.lastOrNull() ?: return null
                if (!last.isLetter()) return null
                if (language != InputLanguage.ENGLISH) {
                    val letterLanguage = LetterLanguage.of(language)
                    if (letterLanguage == null || letterLanguage == LetterLanguage.RUSSIAN ||
                        letterLanguage == LetterLanguage.KOREAN || letterLanguage == LetterLanguage.VIETNAMESE
                    ) {
                        return null
                    }
                }
            } else if (keyStr == "-" && language == InputLanguage.MALAY) {
                val last = pendingKeyText.lastOrNull() ?: return null
                if (!last.isLetter()) return null
            } else {
                return null
            }

            ps.invalidatePendingPredictions()
            val cleared = cs.copy(
                ocrTexts = emptyList()
            )
            // The state with OCR texts cleared is published before the commit, so it stays on the
            // service if commitEnglishLetter returns null; the body returns whichever state ends
            // up current.
            service.candidateState.value = cleared
            val charToCommit = keyStr
            val clearedState = cleared
            val committedState = commitEnglishLetter(
                cs = clearedState, key = charToCommit,
                textSupportsPredictionCompletions = false,
                supportsSelectedTextActions = service::supportsEnglishCandidateReplace,
                showQuickReplyOnMiss = false,
                predictionEnabled = SettingsPreferences.isSmartPredictionEnabled(service),
                requestPrediction = { prefix -> router.requestEnglishPrediction(prefix) },
            )
            if (committedState != null) {
                service.candidateState.value = committedState
            }
            committedState ?: clearedState
        }
        5 -> {
            // The key is passed through dropLastCharacter before the digit phrases are refreshed.
            router.refreshDigitPhrasesAfterDelete(dropLastCharacter(key))
            Unit
        }
        6 -> {
            // Commits through the editor connection only; with no connection nothing happens.
            router.service.editorConnection()?.commitText(key, 1)
            Unit
        }
        7 -> {
            router.service.commitText(key)
            val cs = router.service.candidateState.value as CandidateState
            // After the commit the whole composition is emptied, including candidates, pinyin, raw
            // input cache, pending English text and OCR data. Body 9 clears only OCR texts and
            // pending English.
            router.service.candidateState.value = cs.copy(
                candidates = emptyList(),
                batchCandidates = emptyList(),
                pinyin = "",
                rawInputCache = "",
                startPageAfterKeyboardReturn = false,
                ocrTexts = emptyList(),
                pendingEnglishText = "",
                ocrCandidateSelectedTexts = emptyList(),
            )
            Unit
        }
        8 -> {
            // When association_single_mode is on, or absent (it defaults to true), the next
            // prediction is suppressed before the commit.
            if (router.service.getSharedPreferences("kime_settings", 0)
                    .getBoolean("association_single_mode", true)
            ) {
                router.service.predictionManager.suppressNextPrediction = true
            }
            router.service.commitTextAndPredict(key, false)
        }
        9 -> {
            router.service.commitText(key)
            val cs = router.service.candidateState.value as CandidateState
            router.service.candidateState.value = cs.copy(
                ocrTexts = emptyList(),
                pendingEnglishText = "",
            )
            Unit
        }
        10 -> {
            router.service.commitText(key)
            Unit
        }
        11 -> {
            router.service.commitText(key)
            Unit
        }
        12 -> {
            router.service.commitText(key)
            Unit
        }
        13 -> {
            router.service.commitText(key)
            Unit
        }
        14 -> {
            // Submits with CommitCaret.NONE and returns whether the text was accepted.
            router.service.submitText(key, CommitCaret.NONE).accepted
        }
        else -> {
            router.service.commitText(key)
            Unit
        }
    }
}
