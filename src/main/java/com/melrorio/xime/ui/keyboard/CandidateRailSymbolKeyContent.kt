/*
 * Re-invokes CandidatePageKt.CandidateRailSymbolKey_Njmz0SM with every argument captured at
 * construction. This lets the symbol key be composed again given only a Composer.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class CandidateRailSymbolKeyContent(
    val text: String,
    val onClick: () -> Unit,
    val activeColor: Color,
    val inactiveColor: Color,
    val modifier: Modifier,
    val selected: Boolean,
    val enabled: Boolean,
    val narrow: Boolean,
    val width: Long,
    val bold: Boolean,
    val italic: Boolean,
    val items: List<String>,
    flags: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming changed value is not used. updateChangedFlags(1) is passed as the change flags
     * instead.
     */
    override fun invoke(composer: Composer, changed: Int) {
        CandidatePageKt.CandidateRailSymbolKey_Njmz0SM(
            text, onClick, activeColor, inactiveColor, modifier,
            selected, enabled, narrow, width, bold, italic, items,
            composer, updateChangedFlags(1)
        )
    }
}
