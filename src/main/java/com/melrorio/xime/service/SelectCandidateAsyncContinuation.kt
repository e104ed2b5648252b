// ContinuationImpl is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeCandidate

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Resume state for selectCandidateAsync. Its fields keep the candidate, action, snapshot and
 * working values from one resumption to the next.
 */
internal class SelectCandidateAsyncContinuation(
    val router: ImeKeyRouter,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    var candidate: RimeCandidate? = null
    var actionChar: CandidateAction? = null
    var intState0: Int = 0
    var booleanState: Boolean = false
    var snapshotState: CandidateState? = null
    var intState1: Int = 0
    var intState2: Int = 0
    var intState3: Int = 0
    var intState4: Int = 0
    var stringState4: String? = null
    var stringState5: String? = null
    var stringState10: String? = null

    public override fun invokeSuspend(value: Result<Any?>): Any? {
        this.result = value
        // Setting the sign bit of label marks this call as a resume: selectCandidateAsync runs again
        // from this object's saved index, action and snapshot, completing into this frame.
        this.label = label or Integer.MIN_VALUE
        val select: suspend (Int, CandidateAction?, CandidateState?) -> Any? = router::selectCandidateAsync
        @Suppress("UNCHECKED_CAST")
        return (select as (Int, CandidateAction?, CandidateState?, Continuation<Any?>) -> Any?)
            .invoke(intState0, actionChar, snapshotState, this)
    }
}
