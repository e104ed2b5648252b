/*
 * Runs one of two suspendable steps for an ImeKeyRouter, chosen by kind, using a two-state label.
 * Label 0 does the work and calls router.withEditor with this object as the continuation. Label 1
 * is the resume point and only rethrows any failure from that call. create copies router and kind
 * into a fresh instance and stores the incoming value in pendingCommit. invoke runs create and
 * then invokeSuspend with a successful Unit, so each invoke gets its own label and commit. Both
 * kinds expect that value to be a non-null PendingCandidateCommit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.XimeApplicationOnCreate14
import com.melrorio.xime.util.FileLogger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// kind 0 hands the pending commit to the editor; kind 1 learns a T9 selection and clears the queued composition.
internal class DeliverCandidateCommitSuspend : SuspendLambda, Function2<Any?, Any?, Any?> {
    private val router: ImeKeyRouter
    private val kind: Int
    /**
     * Holds the PendingCandidateCommit passed to create; it is set to null before the editor call,
     * and the resume branch never reads it.
     */
    var pendingCommit: Any? = null
    var label: Int = 0

    constructor(
        router: ImeKeyRouter,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : super(2, completion) {
        this.kind = kind
        this.router = router
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (kind) {
            0 -> DeliverCandidateCommitSuspend(router, completion as Continuation<Any?>, 0)
                .also { it.pendingCommit = value }

            else -> DeliverCandidateCommitSuspend(router, completion as Continuation<Any?>, 1)
                .also { it.pendingCommit = value }
        }
    }

    override fun invoke(value: Any?, completion: Any?): Any? = when (kind) {
        0 -> (create(value, completion as Continuation<Unit>) as DeliverCandidateCommitSuspend).invokeSuspend(Result.success(Unit))
        else -> (create(value, completion as Continuation<Unit>) as DeliverCandidateCommitSuspend).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? = when (kind) {
        0 -> {
        val commit = pendingCommit as PendingCandidateCommit?
        when (label) {
            0 -> {
                result.getOrThrow()
                val editorAction = XimeApplicationOnCreate14(router, commit!!, null, 23)
                pendingCommit = null
                // label becomes 1 before withEditor so that, if the call suspends, resumption
                // enters the branch that only checks the result.
                label = 1
                if (router.withEditor(this, editorAction) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                Unit
            }

            1 -> {
                result.getOrThrow()
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        Unit
    }

    else -> {
        val service = router.service
        val commit = pendingCommit as PendingCandidateCommit?
        when (label) {
            0 -> {
                result.getOrThrow()
                // Learning is tried only for a T9 commit that asks for it; a false result from
                // t9MemorizeSelection just logs a warning, and the queue is still cleared below.
                if (commit!!.t9 && commit.learnSelection && !service.rimeEngine.t9MemorizeSelection(commit.text)) {
                    FileLogger.w(
                        "ImeKeyRouter",
                        "Selected T9 phrase was committed but learning failed (missing captured code or dictionary write failure)",
                    )
                }
                if (commit.t9) service.rimeEngine.clearQueuedT9Composition()
                else service.rimeEngine.clearQueuedComposition()
                val editorAction = PageUpEditorAction(router, null, 8)
                pendingCommit = null
                label = 1
                if (router.withEditor(this, editorAction) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                Unit
            }

            1 -> {
                result.getOrThrow()
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        Unit
    }
    }
}
