/*
 * Resume point for router.typePhraseCodeDigit. It holds that call's saved result, label and
 * resumed value, and invokeSuspend stores the value, sets label's sign bit and calls
 * typePhraseCodeDigit again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PhraseCodeDigitContinuation(
    private val router: ImeKeyRouter,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var savedResult: RimeProcessResult? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return router.typePhraseCodeDigit(null, this)
    }
}
