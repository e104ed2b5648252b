/*
 * Each call invokes at most one optional callback from the shared CandidateBarCallbacks and
 * returns Unit; when that callback is null, nothing happens. Variants 1, 3 and 4 all cancel input.
 */
package com.melrorio.xime.ui.keyboard

// One class serves several candidate bar click callbacks; the variant picks which one fires.
class CandidateBarExternalSyntheticLambda74(
    val callbacks: CandidateBarCallbacks,
    val variant: Int
) : () -> Any? {

    override fun invoke(): Any? {
        when (this.variant) {
            0 -> {
                this.callbacks.onDismissClipboardPreview?.invoke()
                return Unit
            }
            1 -> {
                this.callbacks.onCancelInput?.invoke()
                return Unit
            }
            2 -> {
                this.callbacks.onClearAssociation?.invoke()
                return Unit
            }
            3 -> {
                this.callbacks.onCancelInput?.invoke()
                return Unit
            }
            4 -> {
                this.callbacks.onCancelInput?.invoke()
                return Unit
            }
            else -> {
                this.callbacks.onLogoClick?.invoke()
                return Unit
            }
        }
    }
}
