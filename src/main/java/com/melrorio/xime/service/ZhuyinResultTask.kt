/*
 * Runs one of several short bodies that apply a RIME process result on the service, chosen by
 * classId. create copies router, result and classId, and invoke runs the copy's invokeSuspend at
 * once and always returns Unit. Most bodies commit the result's committed text. Body 1 refreshes
 * the UI from the result, and body 2 first triggers any T9 refresh callback.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

// One class for several result-handling coroutine bodies; classId picks the body.
internal class ZhuyinResultTask(
    val router: ImeKeyRouter,
    val result: RimeProcessResult?,
    completion: Continuation<Any?>?,
    val classId: Int,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ZhuyinResultTask(router, result, completion as Continuation<Any?>, classId)
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Any?>): Any? {
        (create(scope, continuation) as ZhuyinResultTask).invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (classId) {
            // Every body except 2 requires a non-null result.
            0 -> { router.service.commitText(this.result!!.committedText) }
            1 -> { router.service.sessionController.updateUIWithResult(this.result!!) }
            2 -> {
                // The T9 refresh runs whenever its callback is set, even with no result; only the
                // UI update needs one.
                router.service.keyboardCallbacks?.onT9RefreshAfterPreeditEdit?.invoke()
                if (this.result != null) {
                    router.service.sessionController.updateUIWithResult(this.result)
                }
            }
            3 -> { router.service.commitText(this.result!!.committedText) }
            4 -> { router.service.commitText(this.result!!.committedText) }
            5 -> { router.service.commitText(this.result!!.committedText) }
            6 -> { router.service.commitText(this.result!!.committedText) }
            7 -> { router.service.commitText(this.result!!.committedText) }
            else -> { router.service.commitText(this.result!!.committedText) }
        }
        return Unit
    }
}
