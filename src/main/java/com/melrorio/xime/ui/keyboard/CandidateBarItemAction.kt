package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.viewmodel.CustomPhraseViewModel

/**
 * kind picks the callback: 0 long-press, 1, 3 and 4 select, 2 association, and any other value
 * deletes the custom phrase at index through CustomPhraseViewModel.
 */
internal class CandidateBarItemAction(
    private val callbacks: Any,
    private val index: Int,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // kind 0 requires onCandidateLongPress to be non-null, or `!!` throws.
            0 -> (callbacks as CandidateBarCallbacks).onCandidateLongPress!!.invoke(index)
            1 -> (callbacks as CandidateBarCallbacks).onCandidateSelect(index)
            2 -> (callbacks as CandidateBarCallbacks).onAssociationSelect?.invoke(index)
            3 -> (callbacks as CandidateBarCallbacks).onCandidateSelect(index)
            4 -> (callbacks as CandidateBarCallbacks).onCandidateSelect(index)
            else -> {
                val model = callbacks as CustomPhraseViewModel
                // Runs in the view model's scope, so the delete is cancelled if that model is
                // cleared.
                model.deleteEntry(index)
            }
        }
    }
}
