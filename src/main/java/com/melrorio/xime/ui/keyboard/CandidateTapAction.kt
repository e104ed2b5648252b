/*
 * Turns a tap on one rail item into a call to one of two optional callbacks; when the chosen
 * callback is null the tap does nothing.
 */
package com.melrorio.xime.ui.keyboard

/** 候选条目单击：拼音栏走 [CandidatePageCallbacks.onRailPinyinSelect]，候选栏走 [CandidatePageCallbacks.onCommitText]。 */
private class CandidateTapAction(
    private val isPinyinRail: Boolean,
    private val callbacks: CandidatePageCallbacks,
    private val index: Int,
    private val item: String
) : () -> Unit {
    override fun invoke() {
        if (isPinyinRail) {
            // The pinyin rail reports the position, while the candidate bar commits the item text
            // itself.
            callbacks.onRailPinyinSelect?.invoke(index)
        } else {
            callbacks.onCommitText?.invoke(item)
        }
    }
}
