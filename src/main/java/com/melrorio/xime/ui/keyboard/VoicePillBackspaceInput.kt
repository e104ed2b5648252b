/*
 * Pointer-input handler for the pill's backspace button. classId 0 runs a press-and-hold handler,
 * LanguageKeyButtonLambda7, inside a coroutine scope; any other value detects plain taps. Both
 * forms receive the same five MutableState holders for the delete, press, release, pressed and
 * repeat-interval values and pass them to their handler objects.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.navigation.compose.`NavHostKt$NavHost$28$1`
import androidx.navigation.internal.`NavControllerImpl$$ExternalSyntheticLambda1`
import kotlinx.coroutines.coroutineScope

/**
 * Pointer input of the backspace button; classId 0 handles press-and-hold repeat, the other taps.
 */
class VoicePillBackspaceInput(
    val currentDelete: MutableState<*>,
    val currentPress: MutableState<*>,
    val currentRelease: MutableState<*>,
    val pressed: MutableState<*>,
    val currentRepeatMs: MutableState<*>,
    val classId: Int
) : PointerInputEventHandler {
    /**
     * Runs as a suspend block in the pointer-input scope. It keeps handling gestures until
     * detection finishes or the pointer-input coroutine is cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        when (classId) {
            0 -> {
                val gestureHandler = LanguageKeyButtonLambda7(currentDelete, currentPress, currentRelease, pressed,
                        currentRepeatMs, 1)
                // coroutineScope suspends until every coroutine started inside it completes, so
                // the press-and-hold handling stays active for as long as its children run.
                coroutineScope(`NavHostKt$NavHost$28$1`(this, gestureHandler, null, 25))
            }
            else -> detectTapGestures(
                onTap = `NavControllerImpl$$ExternalSyntheticLambda1`(currentDelete, currentPress, currentRelease,
                        pressed, currentRepeatMs, 9)
            )
        }
    }
}
