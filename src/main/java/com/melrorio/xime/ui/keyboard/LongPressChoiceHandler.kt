/*
 * Resolves a long-press choice by looking the chosen text up in an optional gesture map, then
 * either running a gesture or committing.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.GestureAction
import com.melrorio.xime.settings.GestureDef
import com.melrorio.xime.settings.KeysConfigHelper

internal class LongPressChoiceHandler(
    private val map: Map<String, GestureDef>?,
    private val gestureHandler: ((GestureAction, String) -> Unit)?,
    private val commitFallback: ((String) -> Unit)?,
    private val commitTarget: ((String) -> Unit)?,
    private val longPressEnabled: Boolean,
) : (String) -> Unit {
    override fun invoke(text: String) {
        val gesture = map?.get(text)
        val desc = gesture
        // A mapped non-COMMIT gesture runs instead; a null action becomes NONE, and an empty value
        // falls back to the chosen text.
        if (desc != null && desc.action != GestureAction.COMMIT) {
            gestureHandler?.invoke(
                desc.action ?: GestureAction.NONE,
                desc.value.ifEmpty { text },
            )
            return
        }
        // Otherwise the mapped label is committed, or the raw text when there is no mapping.
        val rawChoice = desc?.label ?: text
        commitLongPressChoice(
            rawChoice,
            commitFallback,
            commitTarget,
            KeysConfigHelper.longPressLetters(longPressEnabled),
        )
    }
}
