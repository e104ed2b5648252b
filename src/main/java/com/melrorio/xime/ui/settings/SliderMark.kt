/*
 * Describes one scale mark: its value on the slider range, its label and an optional note.
 */
package com.melrorio.xime.ui.settings

data class SliderMark(
    val value: Float,
    val label: String,
    val note: String? = null,
)
