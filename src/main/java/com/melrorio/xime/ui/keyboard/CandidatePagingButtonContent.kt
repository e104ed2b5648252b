/*
 * Re-invokes CandidatePageKt.CandidatePagingButton_vRFhKjU with the click handler, direction,
 * enabled flag, colours, modifier and tint flag captured at construction. This lets the button be
 * composed again given only a Composer.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class CandidatePagingButtonContent(
    val onClick: () -> Unit,
    val arrowUp: Boolean,
    val enabled: Boolean,
    val activeColor: Color,
    val inactiveColor: Color,
    val modifier: Modifier,
    val tinted: Boolean,
    flags: Int,
    val kind: Int,
): Function2<Composer, Int, Unit> {
    /**
     * The incoming changed value is not used. Both branches pass updateChangedFlags(385) as the
     * change flags.
     */
    override fun invoke(composer: Composer, changed: Int) {
        when(kind) {
            0 -> CandidatePageKt.CandidatePagingButton_vRFhKjU(
                onClick, arrowUp, enabled, activeColor, inactiveColor, modifier, tinted, composer, updateChangedFlags(385)
            )
            else -> CandidatePageKt.CandidatePagingButton_vRFhKjU(
                onClick, arrowUp, enabled, activeColor, inactiveColor, modifier, tinted, composer, updateChangedFlags(385)
            )
        }
    }

}
