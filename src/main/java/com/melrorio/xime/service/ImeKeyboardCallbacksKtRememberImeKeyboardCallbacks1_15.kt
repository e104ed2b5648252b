package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.usesSentenceDragEdit

import kotlin.jvm.internal.FunctionReferenceImpl

class ImeKeyboardCallbacksKtRememberImeKeyboardCallbacks1_15(
    arity: Int,
    flags: Int,
    owner: Class<*>,
    receiver: Any?,
    name: String,
    signature: String,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?, Any?, Any?) -> Any? {
    /**
     * p1 and p2 are start and end, p3 is the candidates' revision, and p4 receives the session.
     * Sentence editing opens as a Rime job only outside ASCII mode with a drag-edit profile.
     * Otherwise the reply gets null at once.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val start = (p1 as Number).toInt()
        val end = (p2 as Number).toInt()
        val revision = (p3 as Number).toLong()
        @Suppress("UNCHECKED_CAST")
        val reply = p4 as (SentenceEditSession?) -> Unit
        val editor = this.receiver as ImeSentenceEditor
        val service = editor.service
        val uiState: InputUIState = service.uiState.value
        if (!uiState.isAsciiMode && usesSentenceDragEdit(uiState.inputProfile)) {
            service.keyRouter.postRimeJob("sentence_edit_open") { editor.open(revision, start, end, uiState, reply) }
        } else {
            reply(null)
        }
        return Unit
    }
}
