// The coroutine base classes live in the stdlib's internal package.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Either snapshots the editor around the cursor or restores a saved English next-word list, chosen
 * by classId. With classId 0 the text up to 64 characters either side of the cursor is packed with
 * the saved partial segments, count and pinyin into a ClearedComposition, or null when the
 * snapshot cannot be taken. Any other classId puts savedPartials back as the router's next-word
 * list and the association candidates, but only while the session and the text before the cursor
 * still match. invoke passes on the result for classId 0 and returns Unit for every other id.
 */
internal class SavedKeyPressLambda(
    private val classId: Int,
    private val router: ImeKeyRouter,
    private val selectedCount: Long,
    private val selectedPinyin: String,
    private val savedPartials: List<String>,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var scope: Any? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SavedKeyPressLambda(classId, router, selectedCount, selectedPinyin, savedPartials, completion as Continuation<Any?>)
            .also { it.scope = value }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? =
        (create(p1, p2) as SavedKeyPressLambda).invokeSuspend(Result.success(Unit)).let { if (classId == 0) it else Unit }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (classId) {
            0 -> {
                val scope = scope as CoroutineScope
                result.getOrThrow()
                val savedLeftWords = savedPartials
                val savedInputSessionId = selectedCount
                val savedSelectedPinyin = selectedPinyin
                // Snapshot the editor around the cursor; any missing text or an active selection yields null.
                return runCatching {
                    val service = router.service
                    val ic = service.editorConnection() ?: return@runCatching null
                    // Text before and after is read up to 64 characters; a null from either side,
                    // or any exception in the block, makes the whole snapshot null.
                    val before = ic.getTextBeforeCursor(64, 0)?.toString() ?: return@runCatching null
                    val after = ic.getTextAfterCursor(64, 0)?.toString() ?: return@runCatching null
                    if (!ic.getSelectedText(0).isNullOrEmpty()) return@runCatching null
                    // The session comes from the current UI state, while selectedCount keeps the
                    // constructor value.
                    ClearedComposition(
                        session = service.uiState.value.inputSessionId,
                        connection = ic,
                        before = before,
                        after = after,
                        revision = service.rimeEngine.currentCandidateRevision(),
                        partialSegments = savedLeftWords,
                        selectedCount = savedInputSessionId,
                        selectedPinyin = savedSelectedPinyin,
                    )
                }.getOrNull()
            }
            else -> {
        val savedInputSessionId = selectedCount
        val savedSelectedPinyin = selectedPinyin
        val scope = scope as CoroutineScope
        result.getOrThrow()
        val service = router.service
        val candidate = service.candidateState.value as CandidateState
        // selectedCount is compared with the current session id; a mismatch leaves the state
        // untouched.
        if (service.uiState.value.inputSessionId != savedInputSessionId) return Unit
        // Pending English text, a composition, existing associations or the clipboard view each
        // take priority over the restored list.
        if (candidate.pendingEnglishText.isNotEmpty() ||
            candidate.isComposing ||
            candidate.associationCandidates.isNotEmpty() ||
            candidate.isShowingRecentClipboard
        ) return Unit
        val ic = runCatching { service.currentInputConnection }.getOrNull() ?: return Unit
        val before = runCatching {
            // Reads selectedPinyin.length + 1 characters, so for "hello" it reads 6 and needs
            // "hello "; a failed read gives "", which never matches.
            ic.getTextBeforeCursor(savedSelectedPinyin.length + 1, 0)?.toString()
        }.getOrNull() ?: ""
        // Restore the saved next-word list only if the committed word and its space are still there.
        if (before == "$savedSelectedPinyin ") {
            // The router list and the candidate state get the same list, so both stay in step.
            router.englishNextWordList = savedPartials
            service.candidateState.value = candidate.copy(associationCandidates = savedPartials)
        }
        return Unit
            }
        }
    }
}
