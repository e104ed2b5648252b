/*
 * Holds the locals of `router.reselectSentenceWordAsync` across suspensions in the `saved` fields.
 * On resume, `invokeSuspend` stores the result, sets the sign bit of `label` to mark a resumed
 * call, and calls the method again with null and zero arguments plus this continuation.
 */
package com.melrorio.xime.service

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Suspendable function bodies are compiled into continuation objects with these fields and a
 * `label`.
 */
internal class ReselectSentenceWordContinuation(
    val router: ImeKeyRouter,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var savedSequence = 0
    var savedIndex = 0
    var savedOffset = 0
    var savedSessionId = 0L
    var savedWords: List<*>? = null
    var savedUid: String? = null
    var savedText: String? = null
    var savedPrefix: String? = null
    var savedFlag = false
    var label = 0
    var result: Result<Any?> = Result.success(null)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return router.reselectSentenceWordAsync(null, 0, null, 0, this)
    }
}
