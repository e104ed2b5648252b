// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/** The suspendable body compiled out of `publishUi`'s `withContext(owner.context()) { ... }`. */
internal class PublishUiBlockLambda(
    private val block: (Continuation<Any?>) -> Any?,
    completion: Continuation<Any?>?,
    private val classId: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Label 0 means the block has not run, 1 means it has already been invoked, and any other
     * value is an error.
     */
    private var label: Int = 0

    /**
     * Only `block` and `classId` carry over to the new instance; the scope value is not kept.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return PublishUiBlockLambda(block, completion as Continuation<Any?>, classId) as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return (create(scope, continuation) as PublishUiBlockLambda).invokeSuspend(Result.success(unit))
    }

    /**
     * With classId 0, a suspending block makes this return COROUTINE_SUSPENDED and the later
     * resume returns Unit. With classId 1, the block's value, including COROUTINE_SUSPENDED,
     * passes straight through, and on resume the result is unwrapped, rethrowing a failure.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val joinPoint = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                // The label is set before the block runs so that a resume lands in branch 1.
                label = 1
                val value = block(this)
                // classId 1 hands back the block's own result.
                if (classId == 1) {
                    return value
                }
                if (value == joinPoint) {
                    return joinPoint
                }
            }
            1 -> if (classId == 1) return result.getOrThrow()
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
