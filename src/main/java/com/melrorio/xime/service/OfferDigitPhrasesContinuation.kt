/*
 * Holds the label and last result of a suspended offerDigitPhrases call; each resume stores the
 * result, sets the sign bit of label and re-enters router.offerDigitPhrases with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// State of the router's offerDigitPhrases state machine.
internal class OfferDigitPhrasesContinuation(
    private val router: ImeKeyRouter,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return router.offerDigitPhrases(this)
    }
}
