/*
 * Wraps a fixed character so that invoking it passes that character to onSelect.
 */
package com.melrorio.xime.ui.settings

class DoublePinyinSettingsCharClickLambda(
    private val onSelect: (Char) -> Unit,
    private val char: Char
) : () -> Unit {
    override fun invoke() {
        onSelect(char)
    }
}
