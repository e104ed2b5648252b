/*
 * Holds the word, label and last result of a suspended demoteEnglishWord call; each resume stores
 * the result, sets the sign bit of label and re-enters router.demoteEnglishWord with a null word.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.service

import kotlin.coroutines.jvm.internal.ContinuationImpl

// State of the router's demoteEnglishWord state machine.
internal class DemoteEnglishWordContinuation(
    private val router: ImeKeyRouter,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var word: String? = null
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return router.demoteEnglishWord(null, this)
    }
}
