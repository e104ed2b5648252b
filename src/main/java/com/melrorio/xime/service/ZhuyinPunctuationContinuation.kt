// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resume state for routeZhuyinPunctuation; processResult is kept here between resumptions.
 */
class ZhuyinPunctuationContinuation(
    val router: ImeKeyRouter,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var processResult: RimeProcessResult? = null

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value
        // Setting the sign bit of label marks this call as a resume, not a fresh call.
        this.label = label or Integer.MIN_VALUE
        return router.routeZhuyinPunctuation(null, this)
    }
}
