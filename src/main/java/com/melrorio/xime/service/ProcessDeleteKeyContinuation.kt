/*
 * Keeps the state of processDeleteKey across suspensions. The saved fields hold values between
 * steps, and label names the resume point.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.keyboard.RepeatInput
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/** [ImeKeyRouter.processDeleteKey] 协程状态机中的 Continuation。 */
internal class ProcessDeleteKeyContinuation(
    private val router: ImeKeyRouter,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    /**
     * Each saved field carries a value that processDeleteKey needs after resuming; the label value
     * decides which of them are read.
     */
    var savedLong: Long = 0L
    var savedObject: Any? = null
    var savedInput: RepeatInput? = null
    var savedState: CandidateState? = null
    var savedBoolean1: Boolean = false
    var savedBoolean2: Boolean = false
    var savedRef: Ref.ObjectRef<Any?>? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The resumed value goes into result, and label gets its sign bit set, before
        // processDeleteKey is entered again with this object. The flag therefore travels in label
        // together with the step number.
        label = label or Int.MIN_VALUE
        return router.processDeleteKey(null, this)
    }
}
