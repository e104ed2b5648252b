/*
 * Calls the stored function with the SpeakerUi. Kinds 0 and 1 make the call only when ui is
 * non-null, and any other kind calls it even with null.
 */
package com.melrorio.xime.ui.caption

class SpeakerUiAction(
    val ui: SpeakerUi?,
    val function: (SpeakerUi?) -> Unit,
    val kind: Int
) : () -> Unit {
    /**
     * The two-argument constructor always selects kind 2, which passes ui on even when it is null.
     */
    constructor(function: (SpeakerUi?) -> Unit, ui: SpeakerUi?) : this(ui, function, 2)

    override fun invoke() {
        when (kind) {
            0 -> if (ui != null) function(ui)
            1 -> if (ui != null) function(ui)
            else -> function(ui)
        }
    }
}
