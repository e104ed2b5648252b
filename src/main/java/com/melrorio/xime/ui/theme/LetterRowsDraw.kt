/*
 * Draws three staggered rows by cutting the canvas into ten key-width units and three equal row
 * heights, then calling qwertyStaggerRow once per row.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.melrorio.xime.ui.keyboard.LetterRowGeometry
import com.melrorio.xime.ui.settings.qwertyStaggerRow

internal class LetterRowsDraw(
    private val geometry: LetterRowGeometry,
    private val primary: Color,
    private val secondary: Color,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val w = drawScope.size.width
        val totalH = drawScope.size.height
        // Example: a 300×90 canvas gives keyUnit 30, rowH 30 and gap 3.6.
        val keyUnit = w / 10f
        val rowH = totalH / 3f
        val gap = keyUnit * 0.12f
        // The rows pass counts of 10, 9 and 7, with 0f, middleRowInsetDp and outerKeyWeight as the
        // offset argument.
        qwertyStaggerRow(drawScope, primary, secondary, keyUnit, gap, rowH, 0, 0f, 10, -1)
        qwertyStaggerRow(drawScope, primary, secondary, keyUnit, gap, rowH, 1, geometry.middleRowInsetDp, 9, 1)
        qwertyStaggerRow(drawScope, primary, secondary, keyUnit, gap, rowH, 2, geometry.outerKeyWeight, 7, 0)
    }
}
