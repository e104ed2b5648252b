// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime.service

import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.settings.SettingsPreferences

import com.melrorio.xime.util.commitEnglishLetter
import com.melrorio.xime.util.dropLastCharacter

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine body that acts on one routed key string for ImeKeyRouter. classId selects one of
 * sixteen actions; ids 0 to 14 have their own branch, and any other id takes the last branch. The
 * body calls no suspending function, so it runs to the end on its first start.
 */
class ZhuyinKeyRouteLambda(
    val router: ImeKeyRouter,
    val key: String,
    completion: Continuation<Any?>?,
    val classId: Int,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Builds a fresh instance bound to the given completion, with the same router and key. The
     * scope argument is ignored. Ids 0 to 14 are copied as they are, and any other id becomes 15,
     * which invokeSuspend handles in its else branch.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val i = classId
        val l = this
        val key = l.key
        val router = l.router
        val c = completion as Continuation<Any?>
        val l2: ZhuyinKeyRouteLambda = when (i) {
            0 -> ZhuyinKeyRouteLambda(router, key, c, 0)
            1 -> ZhuyinKeyRouteLambda(router, key, c, 1)
            2 -> ZhuyinKeyRouteLambda(router, key, c, 2)
            3 -> ZhuyinKeyRouteLambda(router, key, c, 3)
            4 -> ZhuyinKeyRouteLambda(router, key, c, 4)
            5 -> ZhuyinKeyRouteLambda(router, key, c, 5)
            6 -> ZhuyinKeyRouteLambda(router, key, c, 6)
            7 -> ZhuyinKeyRouteLambda(router, key, c, 7)
            8 -> ZhuyinKeyRouteLambda(router, key, c, 8)
            9 -> ZhuyinKeyRouteLambda(router, key, c, 9)
            10 -> ZhuyinKeyRouteLambda(router, key, c, 10)
            11 -> ZhuyinKeyRouteLambda(router, key, c, 11)
            12 -> ZhuyinKeyRouteLambda(router, key, c, 12)
            13 -> ZhuyinKeyRouteLambda(router, key, c, 13)
            14 -> ZhuyinKeyRouteLambda(router, key, c, 14)
            else -> ZhuyinKeyRouteLambda(router, key, c, 15)
        }
        return l2
    }

    /**
     * Creates a fresh copy and runs its body at once with a successful Unit. Only ids 2, 3, 4, 8
     * and 14 hand the body's value back to the caller. Every other id drops that value and returns
     * Unit.
     */
    override operator fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        val cont = create(p1, p2)
        val u: Unit = kotlin.Unit
        when (classId) {
            0 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            1 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            2 -> return (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
            3 -> return (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
            4 -> return (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
            5 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            6 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            7 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            8 -> return (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
            9 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            10 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            11 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            12 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            13 -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            14 -> return (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
            else -> {
                (cont as ZhuyinKeyRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows a failed start value before any action runs.
        result.getOrThrow()
        val u: Unit = kotlin.Unit
        when (classId) {
            0 -> {
                // Commits the key exactly as given.
                router.service.commitText(key)
            }

            1 -> {
                val service = router.service
                // The guess is recorded only when the commit layer allows a digit separator and is
                // in full-width punctuation. Otherwise this id does nothing.
                if (service.textCommit.digitSeparatorAllowed() && service.textCommit.isFullWidthPunctuation()) {
                    val s = key
                    // Only the first character is kept, so an empty key throws here.
                    val c = s[0]
                    val digitSeparatorGuess = service.digitSeparatorGuess
                    digitSeparatorGuess.pending = c
                    // Clearing undo makes the new pending character the only separator state.
                    digitSeparatorGuess.undo = null
                }
            }

            2 -> {
                // Returns false without touching any state when the router is not in direct field
                // input, so the caller can route the key another way.
                if (!router.usesDirectFieldInput) return false
                val typed =
                    router.service.editorInputPolicy.field.typedLiteral(key)
                router.service.predictionManager.invalidatePendingPredictions()
                // Pending predictions and candidates are cleared even when nothing is typed. An
                // empty literal still counts as handled (true).
                router.service.candidateState.value = CandidateState()
                if (typed.isEmpty()) return true
                val service2 = router
                // Field kinds listed in keyEventFieldKinds get one key event per character instead
                // of a text commit. This path reports false only when there is no input
                // connection.
                if (service2.keyEventFieldKinds.contains(router.service.editorInputPolicy.field.kind)) {
                    if (service2.service.currentInputConnection == null) return false
                    val decimalInput =
                        router.service.editorInputPolicy.field.kind == EditorFieldPolicy.Kind.NUMBER
                    val service3 = service2
                    val i3 = 0
                    for (index in i3 until typed.length) {
                        val c = typed[index]
                        // Only NUMBER fields turn '.' into a period key event. For example, "3.5"
                        // sends '3', a period down and up, then '5'.
                        if (decimalInput && c == '.') {
                            // KEYCODE_PERIOD
                            service3.service.sendDownUpKeyEvents(56)
                        } else {
                            service3.service.sendKeyChar(c)
                        }
                    }
                    return true
                }
                val connection2 = service2.service.currentInputConnection
                // False when there is no connection or when commitText rejects the text.
                val committed = connection2 != null && connection2.commitText(typed, 1)
                // Email suffixes are offered only after a successful commit into an ADDRESS field.
                if (committed && router.service.editorInputPolicy.field.kind == EditorFieldPolicy.Kind.ADDRESS) {
                    router.offerEmailSuffixes()
                }
                return committed
            }

            3 -> {
                // Returns only the accepted flag of the commit-and-predict result.
                return router.service.commitTextAndPredict(key, false, false).accepted
            }

            4 -> {
                val value = router.service.uiState.value as InputUIState
                // A null return means this id did not take the key. That happens unless the editor
                // is in ASCII mode or the profile types letters directly.
                if (!value.isAsciiMode && !value.inputProfile.typesLettersDirectly) return null
                val language = if (value.isAsciiMode) {
                    InputLanguage.ENGLISH
                } else {
                    value.inputProfile.language
                }
                val value2 = router.service.candidateState.value as CandidateState
                val s = key
                val text = value2.pendingEnglishText
                // An apostrophe is taken only right after a letter in the pending English text.
                // For a non-English language it is also refused when there is no LetterLanguage or
                // the language is Russian, Korean or Vietnamese.
                if (s == "'") {
                    val last = text.lastOrNull()
                    if (last == null || !last.isLetter()) return null
                    if (language != InputLanguage.ENGLISH) {
                        val letterLanguage = LetterLanguage.of(language)
                        if (letterLanguage == null ||
                            letterLanguage == LetterLanguage.RUSSIAN ||
                            letterLanguage == LetterLanguage.KOREAN ||
                            letterLanguage == LetterLanguage.VIETNAMESE
                        ) {
                            return null
                        }
                    }
                } else {
                    // Any key other than an apostrophe must be a hyphen under Malay and follow a
                    // letter. For example, pending "ber" plus "-" goes on under Malay, but under
                    // English it returns null.
                    if (s != "-" || language != InputLanguage.MALAY) return null
                    val last = text.lastOrNull()
                    if (last == null || !last.isLetter()) return null
                }
                // Pending predictions are dropped before the letter changes the English text.
                router.service.predictionManager.invalidatePendingPredictions()
                val service = router.service
                val supportsEnglishReplace = service::supportsEnglishCandidateReplace
                val predictionsEnabled = SettingsPreferences.isSmartPredictionEnabled(service)
                // The closing callback asks the router for an English completion.
                val state = commitEnglishLetter(
                    value2, key, false,
                    supportsEnglishReplace, false, predictionsEnabled
                ) { router.requestEnglishCompletion() }
                if (state != null) {
                    // A new state bumps the completion sequence. englishCompletionPending gets the
                    // pending text only when replacement is supported and the editor is not
                    // secret; otherwise it is cleared to null.
                    router.englishCompletionSequence.incrementAndGet()
                    val pendingEnglishText = state.pendingEnglishText
                    var englishCompletionPending: String? = null
                    if (state.englishReplaceSupported && !router.service.editorSecret) {
                        englishCompletionPending = pendingEnglishText
                    }
                    router.englishCompletionPending = englishCompletionPending
                    router.service.candidateState.value = state
                }
                // Any non-null return marks the key as handled: the new state, or the unchanged
                // state when commitEnglishLetter gave null.
                return state ?: value2
            }

            5 -> {
                // Passes the key without its last character, so "123" refreshes the phrases for
                // "12".
                router.refreshDigitPhrasesAfterDelete(dropLastCharacter(key))
            }

            6 -> {
                // Without an editor connection this id does nothing and returns Unit.
                val connection = router.service.editorConnection() ?: return u
                connection.commitText(key, 1)
            }

            7 -> {
                val service = router.service
                service.commitText(key)
                val candidateState = service.candidateState
                val current = candidateState.value as CandidateState
                val list = emptyList<Nothing>()
                // Empties the candidates, comments, English and clipboard lists and clears the
                // preedit, input and composing flag. The copy keeps every other field of the
                // current state.
                candidateState.value = current.copy(
                    candidates = list,
                    comments = list,
                    preedit = "",
                    input = "",
                    composing = false,
                    englishCandidates = list,
                    pendingEnglishText = "",
                    clipboardCandidates = list
                )
            }

            8 -> {
                val sp =
                    router.service.getSharedPreferences("kime_settings", android.content.Context.MODE_PRIVATE)
                // The flag is read with a default of true, so when it is absent the next
                // prediction is suppressed before the commit.
                if (sp.getBoolean(
                        "association_single_mode",
                        true
                    )
                ) {
                    router.service.predictionManager.suppressNextPrediction = true
                }
                // The commit-and-predict result is returned to the caller without change.
                return router.service.commitTextAndPredict(key, false)
            }

            9 -> {
                val service = router.service
                service.commitText(key)
                val candidateState = service.candidateState
                // Only the English candidates and pending English text are cleared. All other
                // candidate fields stay as they were.
                candidateState.value = (candidateState.value as CandidateState).copy(
                    englishCandidates = emptyList(),
                    pendingEnglishText = ""
                )
            }

            10 -> {
                router.service.commitText(key)
            }

            11 -> {
                router.service.commitText(key)
            }

            12 -> {
                router.service.commitText(key)
            }

            13 -> {
                router.service.commitText(key)
            }

            14 -> {
                // Submits with CommitCaret.NONE and returns only the accepted flag.
                return router.service.submitText(key, CommitCaret.NONE).accepted
            }

            else -> {
                router.service.commitText(key)
            }
        }
        // Branches without their own return end here and yield Unit.
        return u
    }

}
