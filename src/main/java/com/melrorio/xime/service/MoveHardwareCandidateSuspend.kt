/*
 * Runs one of two short jobs chosen by kind, with owner typed to match: kind 0 needs an
 * ImeKeyRouter and kind 1 a LazyListState, and create casts owner accordingly. Both jobs use code
 * and direction, as a key code and side for the router and as a distance and sign for the scroll.
 * Label 0 starts the work, and label 1 resumes after it and rethrows any failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import android.view.KeyEvent
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

// kind 0 moves the hardware candidate selection for an ImeKeyRouter; kind 1 scrolls a LazyListState by code * direction.
internal class MoveHardwareCandidateSuspend : SuspendLambda, Function2<Any?, Any?, Any?> {
    private val owner: Any

    private val code: Int

    @JvmField
    public val direction: Int
    private val kind: Int
    var label: Int = 0

    constructor(
        owner: Any,
        code: Int,
        direction: Int,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : super(2, completion) {
        this.kind = kind; this.owner = owner; this.code = code; this.direction = direction
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind) {
        0 -> MoveHardwareCandidateSuspend(owner as ImeKeyRouter, code, direction, completion as Continuation<Any?>, 0)

        else -> MoveHardwareCandidateSuspend(owner as LazyListState, code, direction, completion as Continuation<Any?>, 1)
    }

    override fun invoke(value: Any?, completion: Any?): Any? = when (kind) {
        0 -> (create(value, completion as Continuation<Unit>) as MoveHardwareCandidateSuspend).invokeSuspend(Result.success(Unit))
        else -> (create(value, completion as Continuation<Unit>) as MoveHardwareCandidateSuspend).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? = when (kind) {
        0 -> {
        val router = owner as ImeKeyRouter
        when (label) {
            0 -> {
                result.getOrThrow()
                // While a candidate commit is pending no key is sent, yet the arrow is still
                // released below.
                if (!router.hasPendingCandidateCommit) {
                    label = 1
                    // KeyEvent(0, code) is a key-down event for code.
                    if (router.processHardwareCandidateKey(KeyEvent(0, code), true, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                }
                Unit
            }

            1 -> {
                result.getOrThrow()
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached only on normal completion, so a thrown key handler leaves the arrow in
        // ownedArrows; a negative direction releases LEFT, and zero or positive releases RIGHT.
        router.hardwareNavigation.ownedArrows.remove(if (direction < 0) HardwareCandidateKey.LEFT else HardwareCandidateKey.RIGHT)
        Unit
    }

    else -> {
        val listState = owner as LazyListState
        when (label) {
            0 -> {
                result.getOrThrow()
                label = 1
                // Example: code 120 with direction -1 scrolls by -120 pixels on a spring; the
                // consumed distance is dropped.
                val scroll: suspend () -> Float = { listState.animateScrollBy(code.toFloat() * direction, spring()) }
                if (scroll.startCoroutineUninterceptedOrReturn(this) !== COROUTINE_SUSPENDED) Unit else COROUTINE_SUSPENDED
            }

            1 -> {
                result.getOrThrow()
                Unit
            }

            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
    }
    }
}
