package com.melrorio.xime.service

import com.melrorio.xime.settings.InputLanguage

/**
 * A jamo of the Korean keyboard (shifted: its doubled form): joined with the jamo before it into
 * the syllable just before the cursor, which it replaces; after any other edit a new syllable
 * starts. False when Korean is not typed now or [key] is no jamo. Key thread.
 */
internal suspend fun ImeKeyRouter.routeHangulKey(key: String?, isShifted: Boolean): Boolean {
    val ui = service.uiState.value
    if (key == null || key.length != 1 || ui.isAsciiMode || ui.inputProfile.language != InputLanguage.KOREAN) return false
    val jamo = (if (isShifted) HangulComposer.SHIFTED[key[0]] else null) ?: key[0]
    if (!HangulComposer.isJamo(jamo)) return false
    withEditor {
        val before = hangul.composing
        val shown = before.isNotEmpty() &&
            runCatching { service.currentInputConnection?.getTextBeforeCursor(before.length, 0)?.toString() }.getOrNull() == before
        if (!shown) hangul.reset()
        val text = hangul.input(jamo).let { done -> done + hangul.composing }
        if (!shown || !service.replaceBeforeCursor(before, text)) service.commitText(text)
    }
    return true
}
