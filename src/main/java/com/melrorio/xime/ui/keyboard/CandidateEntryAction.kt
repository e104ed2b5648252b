/*
 * Wraps one candidate as a no-argument callback that passes its global index to the select
 * handler, or to the optional long-press handler, which is skipped when null.
 */
package com.melrorio.xime.ui.keyboard

/** 候选条目选择 / 长按回调的共享实现。 */
internal class CandidateEntryAction(
    private val callbacks: CandidatePageCallbacks,
    private val entry: CandidateEntry,
    private val isSelect: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (isSelect) callbacks.onCandidateSelect.invoke(entry.globalIndex)
        else callbacks.onCandidateLongPress?.invoke(entry.globalIndex)
    }
}
