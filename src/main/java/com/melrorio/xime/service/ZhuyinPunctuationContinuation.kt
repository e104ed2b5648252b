// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resume state for routeZhuyinPunctuation; processResult is kept here between resumptions.
 */
internal class ZhuyinPunctuationContinuation(
    val router: ImeKeyRouter,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var processResult: RimeProcessResult? = null

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value
        // The sign bit marks a resumption; the routing runs again as a coroutine completing into this frame.
        this.label = label or Integer.MIN_VALUE
        return (suspend { router.routeZhuyinPunctuation(null) }).startCoroutineUninterceptedOrReturn(this)
    }
}
