/*
 * Keeps three content flags and a text alpha, then hands them in that order to KeyFaceHintsLegend
 * when invoked.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

internal class KeyFaceHintsLegendContent(
    private val hasLetters: Boolean,
    private val hasSymbols: Boolean,
    private val hasDigits: Boolean,
    private val textAlpha: Float,
) {
    @Composable
    operator fun invoke() {
        KeyFaceHintsLegend(hasLetters, hasSymbols, hasDigits, textAlpha)
    }
}
