/*
 * Runs one of two jobs for an ImeKeyRouter, chosen by the constructor that built it. The first
 * runs a queued delete key; the second fetches English associations for a word and hands them to a
 * UI update on the main dispatcher. create rebuilds an instance from the captured fields, so hold
 * carries a RepeatInput for the delete job and the word for the association job. Each job is a
 * label-driven state machine in invokeSuspend, where label 0 starts the work and later labels are
 * resume points that read the result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import android.os.SystemClock
import android.util.Log
import com.melrorio.xime.keyboard.RepeatInput
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// kind 0 runs a queued delete key and logs its latency; kind 1 loads English associations and updates the UI on the main thread.
internal class HandleDeleteKeySuspend : SuspendLambda, Function2<Any?, Any?, Any?> {
    private val router: ImeKeyRouter
    private val kind: Int
    /**
     * Uptime in milliseconds when the job was queued; 0 turns off latency timing and logging for
     * the delete job.
     */
    private val queuedAtUptime: Long
    private val hold: Any?
    private var startedAtUptime: Long = 0L
    var label: Int = 0

    constructor(
        queuedAtUptime: Long,
        router: ImeKeyRouter,
        repeat: RepeatInput?,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        this.kind = 0; this.queuedAtUptime = queuedAtUptime; this.router = router; this.hold = repeat
    }

    constructor(
        router: ImeKeyRouter,
        word: String?,
        startedAtUptime: Long,
        queuedAtUptime: Long,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        this.kind = 1; this.router = router; this.hold = word; this.startedAtUptime = startedAtUptime; this.queuedAtUptime = queuedAtUptime
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind) {
        0 -> HandleDeleteKeySuspend(queuedAtUptime, router, hold as RepeatInput?, completion as Continuation<Any?>)
        else -> HandleDeleteKeySuspend(router, hold as String?, startedAtUptime, queuedAtUptime, completion as Continuation<Any?>)
    }

    override fun invoke(value: Any?, completion: Any?): Any? = when (kind) {
        0 -> (create(value, completion as Continuation<Unit>) as HandleDeleteKeySuspend).invokeSuspend(Result.success(Unit))
        else -> (create(value, completion as Continuation<Unit>) as HandleDeleteKeySuspend).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? = when (kind) {
        0 -> {
        val repeat = hold as RepeatInput?
        val queued = queuedAtUptime
        val started: Long
        var failure: Throwable? = null
        when (label) {
            0 -> {
                result.getOrThrow()
                // The clock is read only when the queuing time is known, so an untimed delete
                // skips the call.
                started = if (queued == 0L) 0L else SystemClock.uptimeMillis()
                try {
                    // The delete is skipped while a candidate commit is pending, or when a repeat
                    // exists but is no longer active; the pending flag is still cleared and the
                    // log still written below.
                    if (!router.hasPendingCandidateCommit && (repeat == null || repeat.active.get())) {
                        startedAtUptime = started; label = 1
                        if (router.processDeleteKey(repeat, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                } catch (e: Throwable) {
                    // Failures are held so that the pending flag and the log below still run, and
                    // are rethrown afterwards.
                    failure = e
                }
            }

            1 -> {
                started = startedAtUptime
                try {
                    result.getOrThrow()
                } catch (e: Throwable) {
                    failure = e
                }
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // Runs once the delete has finished or failed, never while it is suspended.
        repeat?.pending?.set(false)
        // Example: queued at 1000, started at 1012 and finished at 1030 logs queue=12 run=18.
        if (queued != 0L) {
            Log.d(
                "CyIMELatency",
                "delete queue=" + (started - queued) + " run=" + (SystemClock.uptimeMillis() - started) + " repeat=" + (repeat != null),
            )
        }
        if (failure != null) throw failure
        Unit
    }

    else -> {
        val word = hold as String?
        val matches = when (label) {
            0 -> {
                result.getOrThrow()
                label = 1
                // label is 1 before this call, so a suspended lookup resumes in the branch that
                // takes its list from result.
                router.service.predictionManager.getEnglishAssociations(word, 20, this).also {
                    if (it === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
            }

            1 -> result.getOrThrow()

            2 -> {
                result.getOrThrow()
                return Unit
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }

        val associations: List<Candidate> = matches as List<Candidate>
        val updateUi = XimeInputMethodServiceUpdateUI(router, startedAtUptime, word, queuedAtUptime, associations, null)
        // Label 2 marks the main-thread update as in flight; resuming there just ends the job with
        // Unit.
        label = 2
        val switchToMain: suspend () -> Any? = { withContext(Dispatchers.Main, updateUi as suspend CoroutineScope.() -> Any?) }
        if (switchToMain.startCoroutineUninterceptedOrReturn(this) !== COROUTINE_SUSPENDED) Unit else COROUTINE_SUSPENDED
    }
    }
}
