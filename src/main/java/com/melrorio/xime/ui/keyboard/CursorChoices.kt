@file:JvmName("CursorChoices")

package com.melrorio.xime.ui.keyboard

/** The long-press actions space can take. */
val spaceHoldChoices = listOf(SpaceHoldAction.CURSOR, SpaceHoldAction.REPEAT, SpaceHoldAction.VOICE_TOGGLE)

/** Why the keyboard cursor swipe can't be turned on, or null when it can. */
fun keyboardSwipeLock(preferences: KeyboardInputPreferences): String? {
    if (preferences.cursorGesture == CursorGestureMode.KEYBOARD) return null
    if (preferences.cursorGesture == CursorGestureMode.SPACE) {
        // Space already owns the cursor gesture, so the keyboard swipe stays blocked until space
        // gets another long-press action.
        return "长按空格已经用来移动光标，上面换成连续空格或语音才能开"
    }
    return lockFor(preferences, 4, CursorGestureMode.KEYBOARD)?.message
}

/** The long-press action in effect for space. */
fun spaceHold(preferences: KeyboardInputPreferences): SpaceHoldAction = preferences.effectiveSpaceHold

/**
 * The prefs with the space long-press action swapped: CURSOR hands the cursor gesture to space, any other
 * action takes it back to the keyboard, or turns it off when the keyboard gesture is locked.
 */
fun KeyboardInputPreferences.withSpaceHold(action: SpaceHoldAction): KeyboardInputPreferences = when (action) {
    // Only the gesture changes here. The stored spaceHold value is left as it was.
    SpaceHoldAction.CURSOR -> copy(cursorGesture = CursorGestureMode.SPACE)
    else -> copy(
        spaceHoldAction = action,
        cursorGesture = if (cursorGesture == CursorGestureMode.SPACE) {
            // When space gives up the cursor, the gesture goes back to the keyboard. If that is
            // locked, it is turned off rather than left on space.
            if (lockFor(this, 4, CursorGestureMode.KEYBOARD) == null) CursorGestureMode.KEYBOARD
            else CursorGestureMode.NONE
        } else cursorGesture,
    )
}

/** The cursor step [stepDp] (dp a character) in millimetres on screen: 160 dp make an inch. */
fun cursorDistanceMillimeters(stepDp: Float): Float = stepDp * 25.4f / 160f
