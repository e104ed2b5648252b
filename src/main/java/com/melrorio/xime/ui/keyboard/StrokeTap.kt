/*
 * Pairs a stroke key's shown label and sent value with an optional gesture action.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.GestureAction

internal data class StrokeTap(
    val label: String,
    val action: GestureAction?,
    val value: String,
)
