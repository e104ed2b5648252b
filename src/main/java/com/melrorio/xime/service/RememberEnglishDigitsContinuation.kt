package com.melrorio.xime.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Suspendable function bodies are compiled into continuation objects with these fields and a
 * `label`.
 */
internal class RememberEnglishDigitsContinuation(
    val router: ImeKeyRouter,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label = 0
    var result: Result<Any?> = Result.success(null)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit flags this object as a resume in progress.
        label = label or Integer.MIN_VALUE
        // Re-enters rememberEnglishDigits with this object so it continues from label.
        return router.rememberEnglishDigits(this)
    }
}
