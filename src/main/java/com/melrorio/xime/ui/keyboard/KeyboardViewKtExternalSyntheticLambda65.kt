/*
 * Runs one of three confirm actions for a pending word, chosen by variant, after calling onClose
 * and clearing pendingWordState.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

class KeyboardViewKtExternalSyntheticLambda65(val onClose: (() -> Unit)?, val word: DeletePendingWord, val pendingWordState: MutableState<DeletePendingWord?>, val variant: Int) : () -> Unit {
    override fun invoke() {
        when (variant) {
            0 -> {
                onClose?.invoke()
                // The state is cleared before the action runs, so a new pending word set by the
                // action is not wiped. The word itself is a captured field and stays usable after
                // the state is cleared.
                pendingWordState.value = null
                word.onConfirm.invoke()
            }
            1 -> {
                onClose?.invoke()
                pendingWordState.value = null
                val pin = word.pin
                // With no pin, variants 1 and 2 only close and clear; in the last branch a pin
                // whose applyHere is null is skipped the same way.
                if (pin != null) {
                    pin.apply.invoke()
                }
            }
            else -> {
                onClose?.invoke()
                pendingWordState.value = null
                val pin = word.pin
                if (pin != null) {
                    pin.applyHere?.invoke()
                }
            }
        }
    }
}
