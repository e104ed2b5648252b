package com.melrorio.xime.service

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Suspendable function bodies are compiled into continuation objects with these fields and a
 * `label`.
 */
internal class RouteDirectFieldKeyContinuation(
    val router: ImeKeyRouter,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var savedText: String? = null
    var savedFlag = false
    var label = 0
    var result: Result<Any?> = Result.success(null)

    /**
     * Resumes routeDirectFieldKey from label, with the saved text and flag.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit flags this object as a resume in progress.
        label = label or Integer.MIN_VALUE
        return router.routeDirectFieldKey(null, false, null, this)
    }
}
