/*
 * Closes an open sentence edit when the engine revision moves away from the revision the session
 * was started from. Each emitted value is read as a revision number and compared with the
 * session's snapshot revision. On a mismatch, all eleven sentence states and the callbacks are
 * handed to closeSentenceEdit.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.service.SentenceEditSession
import kotlinx.coroutines.flow.FlowCollector

class SentenceEditCollector(
    private val sentenceRequest: MutableIntState,
    private val sentenceEdit: MutableState<SentenceEditSession?>,
    private val sentenceApplying: MutableState<Boolean>,
    private val sentenceWords: MutableState<Any>,
    private val sentenceWordsCode: MutableState<Any>,
    private val sentenceWordsSelection: MutableState<Any>,
    private val sentenceConfirmed: MutableState<Any>,
    private val sentenceOptions: MutableState<Any>,
    private val sentenceSelected: MutableState<Any>,
    private val sentenceChoicesCode: MutableState<Any>,
    private val sentenceJustSelected: MutableState<Any>,
    private val callbacks: KeyboardCallbacks,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any Number is accepted and widened to Long so that it compares with the session's
        // snapshot revision.
        val revision = (value as Number).toLong()
        val session = sentenceEdit.value
        // Close the edit session once the candidate revision no longer matches its snapshot
        if (session != null && !sentenceApplying.value && revision != session.snapshot.revision) {
            // Nothing happens with no session, or while sentenceApplying is true. For example,
            // with snapshot revision 5, an emitted 6 closes the session, while another 5, or a 6
            // during apply, leaves it open.
            KeyboardViewKt.`KeyboardView$lambda$71$0$20$6$closeSentenceEdit`(
                sentenceRequest,
                sentenceEdit,
                sentenceWords,
                sentenceWordsCode,
                sentenceWordsSelection,
                sentenceConfirmed,
                sentenceOptions,
                sentenceSelected,
                sentenceChoicesCode,
                sentenceJustSelected,
                sentenceApplying,
                callbacks,
            )
        }
    }
}
