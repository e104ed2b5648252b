/*
 * Restarts a FittedRailText call by invoking it again with the arguments and flag values captured
 * at construction.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp

class FittedRailTextLambda(
    val text: String,
    val colorA: Color,
    val colorB: Long,
    val weight: FontWeight,
    val isEnabled: Boolean,
    val size: Dp?,
    val modifier: Modifier?,
    val items: List<*>,
    val changed: Int,
    val changedB: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The changed argument of invoke is ignored; the stored changed gets bit 1 set before
     * updateChangedFlags, while changedB is passed through unchanged.
     */
    override operator fun invoke(composer: Composer, changed: Int) {
        FittedRailText(
            text,
            colorA,
            colorB,
            weight,
            isEnabled,
            size,
            modifier,
            items,
            composer,
            updateChangedFlags(this.changed or 1),
            changedB
        )
    }
}
