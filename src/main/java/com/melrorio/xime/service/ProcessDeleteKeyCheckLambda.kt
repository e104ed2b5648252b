/*
 * Refreshes the calculator candidates after a delete key, as a suspend lambda that takes only its
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.melrorio.xime.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class ProcessDeleteKeyCheckLambda(
    private val router: ImeKeyRouter,
    completion: Continuation<Any?>?,
) : SuspendLambda(1, completion),
    (Continuation<Unit>) -> Any? {
    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return ProcessDeleteKeyCheckLambda(router, completion as Continuation<Any?>)
    }

    /**
     * Runs a fresh copy and then returns Unit, so the receiver's state is never changed.
     */
    override fun invoke(p1: Continuation<Unit>): Any? {
        (create(p1) as ProcessDeleteKeyCheckLambda).invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        result.getOrThrow()
        // The refresh happens only while the service's calculatorEngine reports isActive;
        // otherwise the call does nothing.
        if (router.service.calculatorEngine.isActive) router.updateCalculatorCandidates()
        return Unit
    }
}
