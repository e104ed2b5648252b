// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine body that acts on one RimeProcessResult for ImeKeyRouter, chosen by classId. Ids 0
 * and 3 and up commit the result's committedText, id 1 updates the UI from the result, and id 2
 * refreshes T9 before updating the UI. Only id 2 accepts a null result.
 */
internal class ZhuyinResultRouteLambda(
    val router: ImeKeyRouter,
    val result: RimeProcessResult?,
    completion: Continuation<Any?>?,
    val classId: Int,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Copies router, result and classId into a fresh instance bound to the given completion. Ids 0
     * to 7 are kept, and any other id becomes 8.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val i = classId
        val result = this.result
        val router = this.router
        val c = completion as Continuation<Any?>
        return when (i) {
            0 -> ZhuyinResultRouteLambda(router, result, c, 0)
            1 -> ZhuyinResultRouteLambda(router, result, c, 1)
            2 -> ZhuyinResultRouteLambda(router, result, c, 2)
            3 -> ZhuyinResultRouteLambda(router, result, c, 3)
            4 -> ZhuyinResultRouteLambda(router, result, c, 4)
            5 -> ZhuyinResultRouteLambda(router, result, c, 5)
            6 -> ZhuyinResultRouteLambda(router, result, c, 6)
            7 -> ZhuyinResultRouteLambda(router, result, c, 7)
            else -> ZhuyinResultRouteLambda(router, result, c, 8)
        }
    }

    /**
     * Runs the fresh copy's body at once. Every id drops the body's value and returns Unit.
     */
    override operator fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        val cont = create(p1, p2)
        val u: Unit = kotlin.Unit
        when (classId) {
            0 -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            1 -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            2 -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            3 -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            4 -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            5 -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            6 -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            7 -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
            else -> {
                (cont as ZhuyinResultRouteLambda).invokeSuspend(Result.success(u))
                return u
            }
        }
    }

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        // Rethrows a failed start value before any action.
        value.getOrThrow()
        val u: Unit = kotlin.Unit
        val result = this.result
        val router = this.router
        when (classId) {
            0 -> {
                // The non-null assertion means a null result throws here instead of committing.
                // The same holds for every id except 2.
                router.service.commitText(result!!.committedText)
            }

            1 -> {
                router.service.sessionController.updateUIWithResult(result!!)
            }

            2 -> {
                // The T9 refresh runs before the UI update, and only when both keyboardCallbacks
                // and its callback are set.
                router.service.keyboardCallbacks?.onT9RefreshAfterPreeditEdit?.invoke()
                // With a null result only the refresh happens.
                if (result != null) {
                    router.service.sessionController.updateUIWithResult(result)
                }
            }

            3 -> {
                router.service.commitText(result!!.committedText)
            }

            4 -> {
                router.service.commitText(result!!.committedText)
            }

            5 -> {
                router.service.commitText(result!!.committedText)
            }

            6 -> {
                router.service.commitText(result!!.committedText)
            }

            7 -> {
                router.service.commitText(result!!.committedText)
            }

            else -> {
                router.service.commitText(result!!.committedText)
            }
        }
        // Every id ends by returning Unit.
        return u
    }

}
