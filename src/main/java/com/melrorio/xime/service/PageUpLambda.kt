/*
 * Runs several small suspend blocks for ImeKeyRouter from one SuspendLambda class, with classId
 * picking the body: paging the Rime candidate list up or down, committing a hardware literal,
 * clearing input state, dropping hardware navigation focus, emitting an expanded-page scroll
 * event, and computing the focused hardware candidate. For classIds 0 to 5, invokeSuspend is a
 * two-step state machine: label 0 starts the work and label 1 finishes after the single suspending
 * router call resumes. For classIds 6 and 7, label is not a state but a value supplied through the
 * constructor. invoke builds a fresh instance through create and runs it once with a successful
 * Unit result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime.service

import android.view.KeyEvent
import com.melrorio.xime.rime.RimeComposition
import kotlin.Pair
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import com.melrorio.xime.ui.theme.hardwareCandidateDigitIndex

class `ImeKeyRouter$pageUp$1` : SuspendLambda, Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Selects which body invokeSuspend runs; invokeSuspend sends any value it does not name from 0
     * to 6 into the branch for 7.
     */
    val classId: Int
    val router: ImeKeyRouter
    /**
     * Resume state for classIds 0 to 5, starting at 0; for 6 and 7 it carries the constructor's
     * payload instead.
     */
    var label: Int = 0

    /**
     * Keeps a caller-given label, which is how classIds 6 and 7 receive their payload.
     */
    constructor(
        router: ImeKeyRouter,
        label: Int,
        continuation: Continuation<Any?>?,
        classId: Int
    ) : super(2, continuation) {
        this.classId = classId
        this.router = router
        this.label = label
    }

    /**
     * Leaves label at 0, so a new block of classIds 0 to 5 starts at its first step.
     */
    constructor(
        router: ImeKeyRouter,
        continuation: Continuation<Any?>?,
        classId: Int
    ) : super(2, continuation) {
        this.classId = classId
        this.router = router
    }

    /**
     * Copies router and classId into a new instance; classIds 6 and 7 also copy label so the
     * payload survives, e.g. classId 6 with label 3 becomes a new instance with label 3, while any
     * classId above 6 is rebuilt as 7.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (classId) {
            0, 1, 2, 3, 4, 5 -> `ImeKeyRouter$pageUp$1`(router, continuation, classId)
            6 -> `ImeKeyRouter$pageUp$1`(router, label, continuation, 6)
            else -> `ImeKeyRouter$pageUp$1`(router, label, continuation, 7)
        } as Continuation<Unit>
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Any?>): Any? {
        val outcome = (create(scope, continuation) as `ImeKeyRouter$pageUp$1`)
            .invokeSuspend(Result.success(Unit))
        // ClassId 6 always yields Unit; other classIds pass through invokeSuspend's value, which
        // can be COROUTINE_SUSPENDED or, for classId 7, a Pair.
        return if (classId == 6) Unit else outcome
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (classId) {
            0 -> {
                if (label == 0) {
                    // Rethrows a failure delivered at start, before any engine call is made.
                    result.getOrThrow()
                    router.service.rimeEngine.pageUp()
                    val block = `ImeKeyRouter$pageUp$1$1`(router, null, 0)
                    // Label is set before the call so that, if withEditor suspends, the resume
                    // lands in the label 1 branch and does not page again.
                    this.label = 1
                    if (router.withEditor(this, block) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    // Any label other than 0 or 1 means the block was resumed in a state it never
                    // set.
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            1 -> {
                if (label == 0) {
                    result.getOrThrow()
                    val pending = router.hasPendingCandidateCommit
                    val service = router.service
                    // A literal is committed only when no candidate commit is pending and there is
                    // either non-empty queued input or at least one T9 partial segment; otherwise
                    // the block ends at once with Unit.
                    if (!pending) {
                        val composition: RimeComposition? = service.rimeEngine.readQueuedComposition()
                        val input = composition?.input
                        if (!input.isNullOrEmpty() || service.t9PartialSegments.isNotEmpty()) {
                            this.label = 1
                            if (router.commitHardwareLiteral("", this) === coroutine_suspended) {
                                return coroutine_suspended
                            }
                        }
                    }
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            2 -> {
                if (label == 0) {
                    result.getOrThrow()
                    this.label = 1
                    // ClassIds 2 and 3 differ only in the flag handed to clearInputStateForKeys.
                    if (router.clearInputStateForKeys(false, this) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            3 -> {
                if (label == 0) {
                    result.getOrThrow()
                    this.label = 1
                    if (router.clearInputStateForKeys(true, this) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            4 -> {
                if (label == 0) {
                    result.getOrThrow()
                    // Mirrors classId 0 but pages down and hands withEditor the nested block built
                    // with 12.
                    router.service.rimeEngine.pageDown()
                    val block = `ImeKeyRouter$pageUp$1$1`(router, null, 12)
                    this.label = 1
                    if (router.withEditor(this, block) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            5 -> {
                if (label == 0) {
                    result.getOrThrow()
                    // Focus is dropped before the editor block runs, so that block sees no
                    // hardware focus.
                    router.hardwareNavigation.focus = null
                    val block = `ImeKeyRouter$pageUp$1$1`(router, null, 24)
                    this.label = 1
                    if (router.withEditor(this, block) === coroutine_suspended) {
                        return coroutine_suspended
                    }
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            6 -> {
                result.getOrThrow()
                // Here label carries the scroll amount handed in through the constructor
                router.service.keyboardViewModel._expandedPageScrollEvents.tryEmit(label)
                return Unit
            }
            else -> {
                result.getOrThrow()
                val field = router.service.candidateState.value as CandidateState
                // Start of the visible hardware candidate window, to which the key's index is
                // added.
                val start = router.hardwareWindowStart(field)
                // Here label carries the key code handed in through the constructor
                val keyCode = label
                val index: Int
                // Space takes the navigated selection, falling back to 0 when selectedIndex gives
                // null; any other key code is mapped through hardwareCandidateDigitIndex.
                if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    val candidates = router.hardwareCandidateSnapshot(
                        field,
                        false,
                        router.service.predictionManager.latest.isPending
                    )
                    // The selection revision is read; its value is not used
                    router.hardwareSelectionRevision.intValue
                    index = router.hardwareNavigation.selectedIndex(candidates) ?: 0
                } else {
                    index = hardwareCandidateDigitIndex(keyCode, false)
                }
                // Turns the window-relative index into an absolute one, e.g. start 10 and index 2
                // give 12.
                val focused = start + index
                // Returns the candidate state together with the absolute focused index.
                return Pair(field, focused)
            }
        }
    }
}
