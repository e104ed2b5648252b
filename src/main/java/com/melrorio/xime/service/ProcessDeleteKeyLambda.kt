/*
 * Runs one of three delete-key actions chosen by classId: deleting in the quick send form,
 * deleting in the tool panel field, or, by default, sending a DEL key event and clearing the
 * candidate lists. Each branch first checks that owner equals the inputSessionId in the service's
 * uiState, so an action made for a different session does nothing. invoke runs a fresh copy and
 * returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime.service

import android.view.KeyEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class ProcessDeleteKeyLambda(
    private val classId: Int,
    private val owner: Long,
    private val router: ImeKeyRouter,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    (CoroutineScope, Continuation<Any?>) -> Any? {
    /**
     * Both arms build the same copy, so classId, owner and router pass through unchanged for any
     * id.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (classId) {
            1 -> ProcessDeleteKeyLambda(classId, owner, router, completion as Continuation<Any?>)
            else -> ProcessDeleteKeyLambda(classId, owner, router, completion as Continuation<Any?>)
        }
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        ((create(p1, p2)) as ProcessDeleteKeyLambda).invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (classId) {
            0 -> {
                result.getOrThrow()
                // A mismatch between owner and the current session id skips the action entirely.
                // It is not an error.
                if (owner == (router.service.uiState.value as InputUIState).inputSessionId) {
                    router.service.deleteInQuickSendForm()
                }
            }
            1 -> {
                result.getOrThrow()
                if (owner == (router.service.uiState.value as InputUIState).inputSessionId) {
                    router.deleteInToolPanelField()
                }
            }
            else -> {
                result.getOrThrow()
                if (owner == (router.service.uiState.value as InputUIState).inputSessionId) {
                    // The completion sequence is bumped, and the pending request and cache are
                    // dropped, before the key is sent. This way English completion state from
                    // before the deletion is not reused here.
                    router.englishCompletionSequence.incrementAndGet()
                    router.englishCompletionPending = null
                    router.englishCompletionCache.clear()
                    // The key goes out as a down and up pair through the service, then the
                    // candidate state is rewritten.
                    router.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
                    val candidateState = router.service.candidateState
                    // The fields cleared are positions 1, 2, 8 and 16 (empty lists), 9 (empty
                    // string) and 12 (false). The other 23 are copied from current.
                    val current = candidateState.value as CandidateState
                    // 只清空候选相关字段，其余字段沿用当前值
                    candidateState.value = current.copy(
                        emptyList(),
                        emptyList(),
                        current.component3(),
                        current.component4(),
                        current.component5(),
                        current.component6(),
                        current.component7(),
                        emptyList(),
                        "",
                        current.component10(),
                        current.component11(),
                        false,
                        current.component13(),
                        current.component14(),
                        current.component15(),
                        emptyList(),
                        current.component17(),
                        current.component18(),
                        current.component19(),
                        current.component20(),
                        current.component21(),
                        current.component22(),
                        current.component23(),
                        current.component24(),
                        current.component25(),
                        current.component26(),
                        current.component27(),
                        current.component28(),
                        current.component29(),
                    )
                }
            }
        }
        // Every branch, including a skipped one, completes with Unit.
        return Unit
    }
}
