package com.melrorio.xime.service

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
     * Posts the segment lookup as a "sentence_edit_lookup" Rime job. The session, text, segment,
     * earlier selections and commitText are handed to the job as given, and this call itself
     * returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
        val session = p1 as SentenceEditSession
        val text = p2 as String
        @Suppress("UNCHECKED_CAST")
        val previousSelections = p3 as List<SentenceEditCandidate>
        val segment = p4 as String
        @Suppress("UNCHECKED_CAST")
        val commitText = p5 as (String) -> Unit
        val editor = this.receiver as ImeSentenceEditor
        editor.service.keyRouter.postRimeJob(
            "sentence_edit_lookup",
            ImeSentenceEditorCandidates(session, text, segment, editor, previousSelections, commitText, null)
        )
        return Unit
    }
}
