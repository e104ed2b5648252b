/*
 * Holds two retry bodies for a rejected candidate commit, and both stop with Unit unless
 * `router.pendingCandidateCommit` still equals `pending`. ClassId 0 re-delivers the commit. Any
 * other classId clears input state for keys and then runs a `PageUpBlockLambda` through
 * `router.withEditor`. The label tracks which suspending step a resume continues after.
 */
package com.melrorio.xime.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/** Two router-owned retry bodies for a rejected commit, chosen by `classId`. */
internal class RetryRejectedCommitLambda(
    private val router: ImeKeyRouter,
    private val pending: PendingCandidateCommit,
    completion: Continuation<Any?>?,
    private val classId: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    private var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each run gets a fresh instance at label 0, so the pending check repeats.
        return RetryRejectedCommitLambda(router, pending, completion as Continuation<Any?>, classId) as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return (create(scope, continuation) as RetryRejectedCommitLambda).invokeSuspend(Result.success(unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        if (classId == 0) {
            val joinPoint = COROUTINE_SUSPENDED
            when (label) {
                0 -> {
                    // A newer or cleared pending commit makes this retry do nothing.
                    if (router.pendingCandidateCommit != pending) return Unit
                    label = 1
                    if (router.deliverCandidateCommit(pending, this) == joinPoint) return joinPoint
                }
                1 -> {}
                else -> error("call to 'resume' before 'invoke' with coroutine")
            }
            return Unit
        }

        val joinPoint = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                if (router.pendingCandidateCommit != pending) return Unit
                label = 1
                if (router.clearInputStateForKeys(false, this) == joinPoint) return joinPoint
            }
            1 -> {}
            2 -> return Unit
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // This is reached both when the clear finishes inline and on resume at label 1, so the
        // page-up step runs once either way.
        val pageUp = PageUpBlockLambda(router, null, 1)
        // At label 2, a resume after `withEditor` simply returns Unit.
        label = 2
        if (router.withEditor(this, pageUp) == joinPoint) return joinPoint
        return Unit
    }
}
