package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeEngine
import kotlin.jvm.internal.FunctionReferenceImpl

class ImeKeyboardCallbacksKtRememberImeKeyboardCallbacks1_16(
    arity: Int,
    flags: Int,
    owner: Class<*>,
    receiver: Any?,
    name: String,
    signature: String,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?, Any?, Any?, Any?) -> Any? {
    /**
     * Posts the lookup of the words of a code as a "sentence_edit_lookup" Rime job; this call itself
     * returns Unit. p3 (the code's syllable splits) and p4 (the words confirmed before it) are not
     * looked at: the words looked up spell the whole code.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
        val session = p1 as SentenceEditSession
        val code = p2 as String
        @Suppress("UNCHECKED_CAST")
        val reply = p5 as (List<RimeEngine.SentenceEditCandidate>) -> Unit
        val editor = this.receiver as ImeSentenceEditor
        editor.service.keyRouter.postRimeJob("sentence_edit_lookup") { editor.candidates(session, code, reply) }
        return Unit
    }
}
