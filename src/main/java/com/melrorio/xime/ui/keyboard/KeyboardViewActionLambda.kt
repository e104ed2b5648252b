/*
 * Holds the deferred actions the keyboard view runs on taps and gesture changes, each as a
 * zero-argument function object whose kind picks one of three bodies. Each public constructor
 * fixes the kind and packs its arguments into three untyped slots and two flags, and invoke casts
 * them back, so the type in a slot depends on the kind. Kind 0 flips a gesture setting, using
 * gestureOn to read its current value, kind 1 commits text through the input service, and any
 * other kind updates the space-voice lock state.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.ui.i18n.UiTexts
import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.service.CommitCaret
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.SettingsPreferences

/** Whether the layout gesture [button] switches is on; glide is kept apart for nine-key, Chinese and English letters. */
internal fun gestureOn(button: ToolbarButton, preferences: KeyboardInputPreferences, chinese: Boolean, t9: Boolean): Boolean =
    when (button) {
        // The nine-key flag is checked first, so with both t9 and chinese true the nine-key glide
        // setting is read.
        ToolbarButton.GLIDE -> if (t9) preferences.t9GlideTyping else if (chinese) preferences.chineseGlideTyping else preferences.glideTyping
        ToolbarButton.T9_FLICK -> preferences.t9FlickLetters
        ToolbarButton.FOURTEEN_SWIPE -> preferences.fourteenLetterSwipeEnabled
        ToolbarButton.KANA_HINTS -> preferences.kanaDirectionHints
        ToolbarButton.FLICK_DISC -> preferences.flickDirectionDisc
        else -> false
    }

/**
 * Slots are filled by position, not in the order the public constructors list their arguments: for
 * kind 1 the caret goes to third with both flags after it, and for kind 2 the active state goes to
 * second and the armed state to third.
 */
internal class KeyboardViewActionLambda private constructor(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val flagA: Boolean,
    private val flagB: Boolean,
) : () -> Any? {
    /**
     * chinese becomes flagA and t9 becomes flagB, and invoke relies on that order when it calls
     * gestureOn and picks preference keys.
     */
    constructor(
        item: ToolbarButtonItem,
        context: Context,
        preferences: KeyboardInputPreferences,
        chinese: Boolean,
        t9: Boolean,
    ) : this(0, item, context, preferences, chinese, t9)

    constructor(
        service: XimeInputMethodService,
        text: String,
        firstFlag: Boolean,
        secondFlag: Boolean,
        caret: CommitCaret,
    ) : this(1, service, text, caret, firstFlag, secondFlag)

    constructor(
        lockState: SpaceVoiceLockState?,
        holding: Boolean,
        cancelShown: Boolean,
        activeState: MutableState<Boolean>,
        armedState: MutableState<Boolean>,
    ) :
        this(2, lockState, activeState, armedState, holding, cancelShown)

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val item = first as ToolbarButtonItem
            val context = second as Context
            val preferences = third as KeyboardInputPreferences
            // Only built-in items can be toggled; any other ToolbarButtonItem makes this cast
            // throw ClassCastException.
            val button = (item as ToolbarButtonItem.Builtin).button
            // next is the inverse of the current value, so a button that gestureOn reports as off,
            // including one with no gesture, is switched on.
            val next = !gestureOn(button, preferences, flagA, flagB)
            // Only the gestures at ordinals 17 and 18 are subject to an input lock.
            val gestureCode = when (button.ordinal) {
                17 -> 3
                18 -> 5
                else -> 0
            }
            // A non-null lock from lockFor refuses the change: a toast is shown and no preference
            // is written.
            val lock = if (gestureCode != 0) lockFor(preferences, gestureCode, next) else null
            if (lock != null) {
                // The toast text is the button label with the lock message appended, passed
                // through UiTexts.text.
                Toast.makeText(context, UiTexts.text(context, button.label + lock.message), Toast.LENGTH_SHORT).show()
            } else {
                val editor = SettingsPreferences.getPrefsPublic(context).edit()
                val keys = when (button.ordinal) {
                    // Nine-key is checked before Chinese, the same precedence as the glide branch
                    // of gestureOn.
                    17 -> if (flagB) {
                        listOf("t9_glide_typing")
                    } else if (flagA) {
                        listOf("glide_typing_chinese")
                    } else {
                        // Both keys get the same value so they stay in step; the two disc keys
                        // below are handled the same way.
                        listOf("glide_typing_v2", "glide_typing")
                    }
                    18 -> listOf("t9_flick_letters")
                    19 -> listOf("fourteen_letter_swipe")
                    20 -> listOf("kana_direction_hints")
                    21 -> listOf("flick_direction_disc_v2", "flick_direction_disc")
                    else -> emptyList()
                }
                for (key in keys) {
                    editor.putBoolean(key, next)
                }
                // For an ordinal with no listed key the list is empty, and apply commits an edit
                // with no changes.
                editor.apply()
            }
            Unit
        }

        1 -> {
            val service = first as XimeInputMethodService
            val text = second as String
            val caret = third as CommitCaret
            // Whatever commitTextSilently returns becomes the result of invoke.
            service.commitTextSilently(text, flagA, flagB, caret)
        }

        else -> {
            val lockState = first as SpaceVoiceLockState?
            val activeState = second as MutableState<Boolean>
            val armedState = third as MutableState<Boolean>
            // Nothing changes unless the active state is true and a lock state exists.
            if (activeState.value && lockState != null) {
                lockState.holding = flagA
                lockState.cancelShown = flagB
                // Cancel is armed only when it is also shown: with cancelShown false, cancelArmed
                // is false even if armedState holds true.
                lockState.cancelArmed = flagB && armedState.value
            }
            Unit
        }
    }
}
