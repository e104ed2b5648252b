/*
 * A draw callback that fills a circle centred in the canvas and picks one of two colours from the
 * selection flag.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class SelectionCircle(
    private val selected: Boolean,
    private val selectedColor: Color,
    private val unselectedColor: Color,
) : (DrawScope) -> Unit {
        override fun invoke(scope: DrawScope) {
            scope.drawCircle(
                color = if (selected) selectedColor else unselectedColor,
                radius = scope.size.minDimension / 2f,
            )
        }
    }
