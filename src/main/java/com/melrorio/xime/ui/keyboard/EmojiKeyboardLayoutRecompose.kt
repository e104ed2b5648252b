/*
 * Restarts EmojiKeyboardLayout with the callbacks, colours, delete delay, modifier and
 * recent-emoji deque captured at its first call. This lets the composition re-invoke it in
 * isolation. The changed flags handed on are built only from the force bit, so the restarted call
 * always runs. The recent-emoji deque is handed over as the same object, not a copy made here.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlin.collections.ArrayDeque

class EmojiKeyboardLayoutRecompose(
    val `$onEmojiSelect`: (String) -> Unit,
    val `$onBackspace`: (Int) -> Unit,
    val `$onSwitchKeyboard`: () -> Unit,
    val `$backgroundColor`: Color,
    val `$textColor`: Color,
    val `$accentColor`: Color,
    val `$delayDeleteInitial`: Int,
    val `$modifier`: Modifier,
    val `$onDismiss`: () -> Unit,
    val `$onImageEmojiSelect`: ((String) -> Unit)?,
    val `$recentEmojis`: ArrayDeque<String>,
    `$$changed`: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        // Flags are derived from the force bit 1 alone, so no argument is passed on as known to be
        // unchanged.
        val tmp0 = updateChangedFlags(1)
        EmojiKeyboardLayout(
            onEmojiSelect = `$onEmojiSelect`,
            onBackspace = `$onBackspace`,
            onSwitchKeyboard = `$onSwitchKeyboard`,
            backgroundColor = `$backgroundColor`,
            textColor = `$textColor`,
            accentColor = `$accentColor`,
            delayDeleteInitial = `$delayDeleteInitial`,
            modifier = `$modifier`,
            onDismiss = `$onDismiss`,
            onImageEmojiSelect = `$onImageEmojiSelect`,
            recentEmojis = `$recentEmojis`,
            composer = p1,
            changedFlags = tmp0,
        )
    }
}
