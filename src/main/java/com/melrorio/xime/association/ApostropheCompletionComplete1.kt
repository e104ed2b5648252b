/*
 * Holds the state for resuming MalayCompletion.complete. On resume it stores the result, sets
 * label's sign bit, and calls complete again, passing itself.
 */
package com.melrorio.xime.association

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ApostropheCompletionComplete1(val malayCompletion: MalayCompletion, completion: ContinuationImpl?) :
    ContinuationImpl(completion) {
    var savedString: String? = null

    var label: Int = 0

    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return malayCompletion.complete(null, null, null, this)
    }
}
