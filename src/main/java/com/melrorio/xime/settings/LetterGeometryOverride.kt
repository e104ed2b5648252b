package com.melrorio.xime.settings

/**
 * Optional key-geometry overrides for a letter layout; a null field leaves that setting unset.
 */
data class LetterGeometryOverride(
    val middleRowInset: Float?,
    val deleteKeyWeight: Float?,
    val shiftKeyEnabled: Boolean?,
    val shiftKeyWeight: Float?,
)
