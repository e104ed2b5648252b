package com.melrorio.xime.ui.keyboard

/**
 * Why [option] (an [InputGestureLock] option code) can't be set to [value] under [preferences], or null when it
 * can. Gestures that claim the same swipe hold each other: the one that is on locks the other at its off value.
 */
fun lockFor(preferences: KeyboardInputPreferences, option: Int, value: Any): InputGestureLock? {
    val lock = when (option) {
        // Nine-key glide takes the swipes on the nine keys: their corner symbols go to a long press.
        1 -> if (preferences.t9GlideTyping) InputGestureLock(option, SymbolInputMode.LONG_PRESS, "九键滑行") else null
        // Swiping over the keys moves the cursor there, so glide typing can't claim the swipe.
        3 -> if (preferences.cursorGesture == CursorGestureMode.KEYBOARD) InputGestureLock(option, false, "键盘面板滑动光标") else null
        4 -> when {
            preferences.t9GlideTyping -> InputGestureLock(option, preferences.cursorGesture, "九键滑行")
            preferences.glideTyping || preferences.chineseGlideTyping -> InputGestureLock(option, preferences.cursorGesture, "滑行输入")
            else -> null
        }
        5 -> if (preferences.t9GlideTyping) InputGestureLock(option, false, "九键滑行") else null
        // Swiping up on space types 0 there, so it can't also cancel the voice input.
        13 -> if (preferences.t9SpaceSwipeUpZero) InputGestureLock(option, false, "空格上滑输入 0") else null
        else -> null
    }
    // Asking for the value the option is already held at is never refused.
    return lock?.takeIf { it.lockedValue != value }
}
