/*
 * Runs one feedback call on the given view, chosen by the type fixed at construction: types 0 and
 * 1 give cursor-step feedback, while 2 and any other value give haptic feedback; every case
 * returns Unit.
 */
package com.melrorio.xime.service

import android.view.View

class ImeKeyboardCallbacksKtExternalSyntheticLambda99(
    val service: XimeInputMethodService,
    val view: View,
    val type: Int,
) : () -> Any {
    override fun invoke(): Any {
        when (type) {
            0 -> {
                service.feedbackManager.cursorStepFeedback(view)
                return Unit
            }

            1 -> {
                service.feedbackManager.cursorStepFeedback(view)
                return Unit
            }

            2 -> {
                service.feedbackManager.hapticFeedback(view)
                return Unit
            }

            else -> {
                service.feedbackManager.hapticFeedback(view)
                return Unit
            }
        }
    }
}
