// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeCandidate

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Setting the sign bit of label marks this call as a resume. The router method is entered again
 * with 0 and null in place of its arguments and with this object as the continuation it completes
 * into.
 */
class SelectCandidateGlobalAsyncContinuation(
    val router: ImeKeyRouter,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var candidate: RimeCandidate? = null
    var intState0: Int = 0
    var snapshotState: CandidateState? = null
    var stringState1: String? = null
    var booleanState: Boolean = false

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value
        this.label = label or Integer.MIN_VALUE
        return router.selectCandidateGlobalAsync(0, null, this)
    }
}
