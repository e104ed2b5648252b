/*
 * Turns one tap on a T9 digit key into digit input, with classId choosing which digit. The digit
 * is first offered to the optional preedit callback and only reaches the T9 controller when that
 * callback does not take it.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.rime.T9InputController

private class T9DigitKeyAction(
    private val callbacks: KeyboardCallbacks,
    private val controller: T9InputController,
    private val classId: Int,
) : Function0<Unit> {
    override fun invoke() {
        // The mapping is 0..6 to digits 3..9 and 7 to 1; any other classId, negatives included,
        // yields 2, so classId 4 sends 7 and classId 12 sends 2.
        when (classId) {
            // The test is != true, so the controller gets the digit both when onPreeditKeyInput is
            // null and when it returns false.
            0 -> {
                // Try preedit mode first
                if (callbacks.onPreeditKeyInput?.invoke("3") != true) {
                    controller.onDigitPressed("3")
                }
            }
            1 -> {
                if (callbacks.onPreeditKeyInput?.invoke("4") != true) {
                    controller.onDigitPressed("4")
                }
            }
            2 -> {
                if (callbacks.onPreeditKeyInput?.invoke("5") != true) {
                    controller.onDigitPressed("5")
                }
            }
            3 -> {
                if (callbacks.onPreeditKeyInput?.invoke("6") != true) {
                    controller.onDigitPressed("6")
                }
            }
            4 -> {
                if (callbacks.onPreeditKeyInput?.invoke("7") != true) {
                    controller.onDigitPressed("7")
                }
            }
            5 -> {
                if (callbacks.onPreeditKeyInput?.invoke("8") != true) {
                    controller.onDigitPressed("8")
                }
            }
            6 -> {
                if (callbacks.onPreeditKeyInput?.invoke("9") != true) {
                    controller.onDigitPressed("9")
                }
            }
            7 -> {
                if (callbacks.onPreeditKeyInput?.invoke("1") != true) {
                    controller.onDigitPressed("1")
                }
            }
            else -> {
                if (callbacks.onPreeditKeyInput?.invoke("2") != true) {
                    controller.onDigitPressed("2")
                }
            }
        }
    }
}
