package com.melrorio.xime.ui.keyboard

class JapaneseKanaKeyboardLayoutLambda5(
    private val onKanaSelected: ((String) -> Unit)?,
    private val key: KanaFlickKey,
    private val classId: Int
) : () -> Unit {
    // classId 0 sends the center label, any other value sends its romaji
    override fun invoke() {
        // When onKanaSelected is null nothing happens, and key.center is never read.
        if (classId == 0) {
            onKanaSelected?.invoke(key.center.label)
        } else {
            onKanaSelected?.invoke(key.center.romaji)
        }
    }
}
