// The coroutine base classes live in the stdlib's internal package.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.KeyboardLayoutState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one of three key-press jobs about the pending English text, chosen by classId: 0 deletes
 * that text from just before the cursor when the editor still shows it, 1 decides whether a single
 * punctuation key is committed with a trailing space, and any other value returns phrase
 * predictions for it. create builds a fresh instance from the same arguments and stores the scope
 * it is given, and invoke runs create and then invokeSuspend with a success result. Each branch
 * rethrows a failed resume result before it touches the editor or the service.
 */
internal class RemovedKeyPressLambda(
    private val classId: Int,
    private val router: ImeKeyRouter,
    private val pendingEnglish: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Set by create; every branch casts it to CoroutineScope, so invokeSuspend needs create to
     * have run first, or the cast of null throws.
     */
    var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        RemovedKeyPressLambda(classId, router, pendingEnglish, completion as Continuation<Any?>)
            .also { it.scope = value }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as RemovedKeyPressLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (classId) {
            0 -> {
        val word = pendingEnglish
        val scope = scope as CoroutineScope
        result.getOrThrow()
        val ic = router.service.editorConnection() ?: return false
        // Reads exactly word.length characters, so "hello" after "say hello" gives "hello" and 5
        // characters are deleted; a read that throws becomes null, never matches, and returns
        // false.
        val before = runCatching { ic.getTextBeforeCursor(word.length, 0)?.toString() }.getOrNull()
        return before == word && ic.deleteSurroundingText(word.length, 0)
            }
            1 -> {
        val scope = scope as CoroutineScope
        result.getOrThrow()
        val snapshot = router.service.uiState.value as InputUIState
        // Internal targets are skipped, and so is a non-ASCII profile that neither types letters
        // directly nor types English words.
        if (snapshot.inputTarget.isInternal ||
            (!snapshot.isAsciiMode &&
                !snapshot.inputProfile.typesLettersDirectly &&
                !snapshot.inputProfile.typesEnglishWords(snapshot.isAsciiMode))
        ) return false
        if (router.service.textCommit.isJapaneseProfile()) return false
        if (router.service.editorInputPolicy.field.scoped ||
            router.service.editorSecret ||
            router.service.isTerminalEditor
        ) return false
        if (router.service.keyboardViewModel.keyboardState.value is KeyboardLayoutState.Number) return false
        val candidate = router.service.candidateState.value as CandidateState
        // Any composition, raw input text or T9 partial segments mean the key belongs to the
        // engine, so no space is added.
        if (candidate.isComposing || candidate.inputText.isNotEmpty() ||
            router.service.t9PartialSegments.isNotEmpty()
        ) return false
        val ic = router.service.currentInputConnection ?: return false
        val selected = ic.getSelectedText(0)
        if (!selected.isNullOrEmpty()) return false
        val beforeText = runCatching { ic.getTextBeforeCursor(1, 0) }.getOrNull()
        val afterText = runCatching { ic.getTextAfterCursor(1, 0) }.getOrNull()
        // A single punctuation key typed right after a Latin letter, a closing mark or (for "?!;") an
        // ASCII digit gets a space appended, unless whitespace already follows the cursor.
        val shouldAddSpace = pendingEnglish.length == 1 && (pendingEnglish[0] in ".,:" ||
                        pendingEnglish[0] in "?!;") && beforeText
                        ?.lastOrNull()
                        ?.let { previous ->
                            (previous.isLetter() &&
                                Character.UnicodeScript.of(previous.code) == Character.UnicodeScript.LATIN) ||
                                previous in ")]}\"'\u2019\u201d" ||
                                (pendingEnglish[0] in "?!;" && previous in '0'..'9')
                        } == true && afterText?.firstOrNull()?.isWhitespace() != true
        // For example "?" after "3" with nothing after the cursor adds a space, but "." after "3"
        // does not, because the digit rule covers only "?!;".
        if (!shouldAddSpace) return false
        // Punctuation and space go out in one commit; if the commit is rejected, the candidate
        // state is left as it was.
        val committed = router.service.commitTextAndPredict("$pendingEnglish ", false, false)
        if (!committed.accepted) return false
        val candidateState = router.service.candidateState
        candidateState.value = (candidateState.value as CandidateState)
            .copy(associationCandidates = emptyList(), pendingEnglishText = "")
        // Holds the exact committed string, for example "? ", for the router's auto-space
        // handling.
        router.englishAutoSpace.armed = "$pendingEnglish "
        return true
            }
            else -> {
        val scope = scope as CoroutineScope
        result.getOrThrow()
        // Any exception from prediction yields an empty list instead of failing the coroutine.
        return runCatching { EnglishPhrases.predict(router.service, pendingEnglish) }
            .getOrElse { emptyList() }
            }
        }
    }
}
