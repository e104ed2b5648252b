/*
 * Turns a kind code into one delete or enter call on CandidatePageCallbacks. Kinds 0 to 2 are
 * delete tap, press and release, 3 and 4 are enter tap and press, and any other kind is enter
 * release. Null callbacks are skipped.
 */
package com.melrorio.xime.ui.keyboard

class CandidatePageActionLambda(private val callbacks: CandidatePageCallbacks, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> callbacks.onDelete?.invoke()
            1 -> callbacks.onKeyPressDown?.invoke("delete")
            2 -> callbacks.onKeyRelease?.invoke("delete")
            3 -> callbacks.onEnter?.invoke()
            4 -> callbacks.onKeyPressDown?.invoke("enter")
            else -> callbacks.onKeyRelease?.invoke("enter")
        }
    }
}
