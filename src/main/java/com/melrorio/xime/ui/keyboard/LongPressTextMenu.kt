/*
 * Immutable value holding menu item strings, an integer anchor and a cell width.
 */
package com.melrorio.xime.ui.keyboard

data class LongPressTextMenu(
    val items: List<String>,
    val anchor: Int,
    val cellWidth: Float
)
