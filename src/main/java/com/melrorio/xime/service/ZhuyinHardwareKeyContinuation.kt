// The coroutine base classes live in the stdlib's internal package.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Frame that keeps routeZhuyinHardwareKey's processResult and label across a suspension.
 */
internal class ZhuyinHardwareKeyContinuation(
    private val router: ImeKeyRouter,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var processResult: RimeProcessResult? = null
    var label = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumption; the routing runs again as a coroutine completing into this frame.
        this.label = label or Int.MIN_VALUE
        return (suspend { router.routeZhuyinHardwareKey(null) }).startCoroutineUninterceptedOrReturn(this)
    }
}
