package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeEngine
import kotlin.jvm.internal.FunctionReferenceImpl

class ImeKeyboardCallbacksKtRememberImeKeyboardCallbacks1_17(
    arity: Int,
    flags: Int,
    owner: Class<*>,
    receiver: Any?,
    name: String,
    signature: String,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?, Any?, Any?) -> Any? {
    /**
     * Applying the chosen words is posted as a "sentence_edit_apply" Rime job; p3 (auto-commit) is
     * not looked at, as the sentence is committed either way. The reply tells whether it applied.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val session = p1 as SentenceEditSession
        @Suppress("UNCHECKED_CAST")
        val words = p2 as List<RimeEngine.SentenceEditCandidate>
        @Suppress("UNCHECKED_CAST")
        val reply = p4 as (Boolean) -> Unit
        val editor = this.receiver as ImeSentenceEditor
        editor.service.keyRouter.postRimeJob("sentence_edit_apply") { editor.apply(session, words, reply) }
        return Unit
    }
}
