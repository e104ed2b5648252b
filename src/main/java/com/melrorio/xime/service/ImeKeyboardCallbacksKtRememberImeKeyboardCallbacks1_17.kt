package com.melrorio.xime.service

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
     * Applying the chosen candidates is posted as a "sentence_edit_apply" Rime job. deleteSource
     * and onToast are passed through to that job unchanged.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val session = p1 as SentenceEditSession
        @Suppress("UNCHECKED_CAST")
        val candidates = p2 as List<SentenceEditCandidate>
        val deleteSource = p3 as Boolean
        @Suppress("UNCHECKED_CAST")
        val onToast = p4 as (MainToastRequest) -> Unit
        val editor = this.receiver as ImeSentenceEditor
        editor.service.keyRouter.postRimeJob(
            "sentence_edit_apply",
            ImeSentenceEditorApply(editor, session, candidates, deleteSource, onToast, null)
        )
        return Unit
    }
}
