/*
 * Builds a suspend lambda with two variants chosen by `classId`, and each call runs on a fresh
 * instance made by `create`. Variant 0 checks that `owner` still matches the UI's input session
 * and sends a delete key. It then rebuilds the candidate state around `newPending` and updates the
 * router's English completion bookkeeping. Variant 1 launches one clipboard move-to-top job per
 * peer in the scope it receives. The fields change role by variant: `receiver` is the router in
 * variant 0 and the coroutine scope in variant 1, and `candState` is either a `CandidateState` or
 * the peer list.
 */
package com.melrorio.xime.service

import android.view.KeyEvent
import com.melrorio.xime.clipboard.ClipboardManagerMoveToTop
import com.melrorio.xime.clipboard.sync.WindowsPeer
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A suspendable lambda. The saved locals become constructor fields.
 * `classId` 0 applies the candidate state after a delete key; `classId` 1 launches a
 * clipboard move-to-top on every peer.
 */
internal class ProcessDeleteKeyNextLambda private constructor(
    private val classId: Int,
    private val owner: Long,
    private var receiver: Any?,
    private val candState: Any?,
    private val newPending: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Variant 0 stores the router in `receiver` and the candidate state in `candState`.
     */
    constructor(
        owner: Long,
        router: ImeKeyRouter,
        candState: CandidateState,
        newPending: String,
        completion: Continuation<Any?>?,
    ) : this(0, owner, router, candState, newPending, completion)

    /**
     * Variant 1 puts the peer list in `candState` and leaves `receiver` null until `create` fills
     * it with the scope.
     */
    constructor(
        peers: List<WindowsPeer>,
        newPending: String,
        owner: Long,
        completion: Continuation<Any?>?,
    ) : this(1, owner, null, peers, newPending, completion)

    /**
     * Each run gets its own instance, so saved fields are never shared between invocations.
     * Variant 0 ignores `value` because the router is already held, while variant 1 needs `value`
     * as its launch scope.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val state0 = candState
        return when (classId) {
            0 -> {
                val router = receiver as ImeKeyRouter
                val state = state0 as CandidateState
                val pending = newPending
                ProcessDeleteKeyNextLambda(owner, router, state, pending, completion as Continuation<Any?>)
            }
            else -> {
                val lambda = ProcessDeleteKeyNextLambda(state0 as List<WindowsPeer>, newPending, owner, completion as Continuation<Any?>)
                // Without this assignment, the cast of `receiver` to `CoroutineScope` in
                // `invokeSuspend` would fail on null.
                lambda.receiver = value
                lambda
            }
        } as Continuation<Unit>
    }

    /**
     * Variant 0 returns the new `CandidateState`, or null when stale; variant 1 always returns
     * Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return when (classId) {
            0 -> (create(scope, continuation) as ProcessDeleteKeyNextLambda).invokeSuspend(Result.success(unit))
            else -> {
                (create(scope, continuation) as ProcessDeleteKeyNextLambda).invokeSuspend(Result.success(unit))
                unit
            }
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // This rethrows a failed result; neither branch suspends, so no label is kept.
        result.getOrThrow()
        return when (classId) {
            0 -> {
                val router = receiver as ImeKeyRouter
                val candState = candState as CandidateState
                // If the session has moved on from `owner`, no key is sent, state is left
                // untouched, and null is returned.
                if (owner == (router.service.uiState.value as InputUIState).inputSessionId) {
                    router.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL)
                    val value = router.service.candidateState.value as CandidateState
                    // Deleting clears the shown candidates; Latin suggestions follow the
                    // new pending prefix.
                    val nextComposition = emptyList<Nothing>()
                    // For example, with a non-secret editor, English replace supported and no
                    // cached completion for `newPending`, the old association candidates are kept;
                    // in a secret editor they become empty.
                    val associationCandidates = if (!router.service.editorSecret && candState.englishReplaceSupported) {
                        router.cachedEnglishCompletions(newPending)
                            ?: candState.associationCandidates
                    } else {
                        nextComposition
                    }
                    val next = value.copy(
                        candidates = nextComposition,
                        overflowCandidates = nextComposition,
                        associationCandidates = associationCandidates,
                        inlinePartial = newPending,
                        inlinePartialCandidates = nextComposition,
                    )
                    // The pending prefix is taken from `next.englishReplaceSupported`, which is
                    // copied from the current service state rather than from `candState`;
                    // otherwise it is cleared to null.
                    router.englishCompletionSequence.incrementAndGet()
                    router.englishCompletionPending = if (
                        next.englishReplaceSupported &&
                        !router.service.editorSecret
                    ) newPending else null
                    // The new state is published only after the router's counter and pending
                    // prefix are updated.
                    router.service.candidateState.value = next
                    next
                } else null
            }
            else -> {
                val receiver = receiver as CoroutineScope
                val peers = candState as List<WindowsPeer>
                val newPending = newPending
                // An empty peer list launches nothing; the launched jobs are not awaited, so this
                // returns Unit at once.
                for (peer in peers) {
                    receiver.launch(
                        block = ClipboardManagerMoveToTop(peer, newPending, owner, null, 5) as suspend CoroutineScope.() -> Unit
                    )
                }
                Unit
            }
        }
    }
}
