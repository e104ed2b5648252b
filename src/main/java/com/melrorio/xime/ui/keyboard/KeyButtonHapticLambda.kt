/*
 * Wraps one View in a no-argument callback whose kind picks the effect: kinds 0, 2 and 3 perform
 * long-press haptic feedback and return Unit, kind 4 performs keyboard-tap feedback and returns
 * its Boolean result, and kind 1 or any other value returns the view's root view.
 */
package com.melrorio.xime.ui.keyboard

import android.view.HapticFeedbackConstants
import android.view.View

/**
 * View callbacks: haptic feedback on the view, or its root view, chosen by [kind].
 */
class KeyButtonHapticLambda(
    private val view: View,
    private val kind: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                Unit
            }
            1 -> view.rootView
            2 -> {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                Unit
            }
            3 -> {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                Unit
            }
            4 -> view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            else -> view.rootView
        }
    }
}
