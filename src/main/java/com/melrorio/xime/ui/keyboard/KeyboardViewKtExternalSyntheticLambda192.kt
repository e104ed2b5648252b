/*
 * Gives the candidate bar one no-argument callback class for five actions: sending the input text
 * to the clipboard handler, and moving to the previous or next candidate with or without null
 * checks. invoke switches on classId. Actions 1 and 2 tolerate a missing state, value or
 * callbacks, while 0, 3 and every other value assert them with !! and throw if one is null.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.State
import com.melrorio.xime.service.CandidateState

/**
 * Candidate-bar callback: [classId] selects between clipboard selection and
 * moving to the previous or next candidate.
 */
class KeyboardViewKtExternalSyntheticLambda192(
    @JvmField val state: State<CandidateState?>?,
    @JvmField val callbacks: KeyboardCallbacks?,
    @JvmField val classId: Int,
) : Function0<Any?> {

    /**
     * Same fields, with the callbacks argument given first.
     */
    constructor(
        keyboardCallbacks: KeyboardCallbacks?,
        candidateState: State<CandidateState?>?,
        classId: Int,
    ) : this(candidateState, keyboardCallbacks, classId)

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                val inputTextState = state!!
                val callbacks = this.callbacks!!
                // Empty input text is ignored, and the cast fails if the state holds null.
                if ((inputTextState.value as CandidateState).inputText.length > 0) {
                    callbacks.onClipboardSelect?.invoke((inputTextState.value as CandidateState).inputText)
                }
                return Unit
            }
            1 -> {
                val stateCandidate = state
                val callbacks2 = callbacks
                if (stateCandidate != null) {
                    val candidate = stateCandidate.value
                    if (candidate != null) {
                        // The preedit editor is dismissed before moving, and nothing happens when
                        // the current value is null.
                        callbacks2?.onDismissPreeditEditor?.invoke()
                        callbacks2?.onPreviousCandidate?.invoke(candidate)
                    }
                }
                return Unit
            }
            2 -> {
                val stateCandidate2 = state
                val callbacks3 = callbacks
                if (stateCandidate2 != null) {
                    val candidate2 = stateCandidate2.value
                    if (candidate2 != null) {
                        callbacks3?.onDismissPreeditEditor?.invoke()
                        callbacks3?.onNextCandidate?.invoke(candidate2)
                    }
                }
                return Unit
            }
            3 -> {
                val callbacks = this.callbacks!!
                val onDismissPreeditEditor = callbacks.onDismissPreeditEditor
                if (onDismissPreeditEditor != null) {
                    onDismissPreeditEditor.invoke()
                }
                // onPreviousCandidate is called without a null check here, unlike the optional
                // dismiss before it.
                callbacks.onPreviousCandidate.invoke(state!!.value as CandidateState)
                return Unit
            }
            else -> {
                // Any classId other than 0 to 3 moves to the next candidate.
                val callbacks = this.callbacks!!
                val onDismissPreeditEditor2 = callbacks.onDismissPreeditEditor
                if (onDismissPreeditEditor2 != null) {
                    onDismissPreeditEditor2.invoke()
                }
                callbacks.onNextCandidate.invoke(state!!.value as CandidateState)
                return Unit
            }
        }
    }
}
