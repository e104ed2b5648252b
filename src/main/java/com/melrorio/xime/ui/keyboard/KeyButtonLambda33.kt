/*
 * Bundles many no-argument callbacks into one Function0 that captures a single MutableState, and
 * classId, fixed at construction, chooses which body runs. Each body either runs the stored
 * callback, reads the stored value, or overwrites it with a constant, null or its negation. Some
 * bodies return true after running a callback and others return Unit, so the return type the
 * caller expects decides which id fits.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

// Several no-argument lambda bodies sharing one class; classId picks the body.
class KeyButtonLambda33(
    private val state: MutableState<Any?>,
    private val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        val captured = this.state
        when (this.classId) {
            0 -> {
                (captured.value as KeyGestureActions).onPress.invoke()
                // onRelease sits in a finally block, so it follows onPress even when onTap throws.
                // Each step re-reads the state, so a value replaced mid-gesture is used from that
                // step on.
                try {
                        (captured.value as KeyGestureActions).onTap.invoke()
                } finally {

                    (captured.value as KeyGestureActions).onRelease.invoke()

                }
                return Unit
            }
            1 -> {
                (captured.value as () -> Unit).invoke()
                // Returning true lets this id serve where the caller expects a Boolean after the
                // action runs; ids 3, 5, 11 and 21 behave the same way.
                return true
            }
            2 -> {
                (captured.value as () -> Unit).invoke()
                return Unit
            }
            3 -> {
                (captured.value as () -> Unit).invoke()
                return true
            }
            4 -> {
                // Ids 4 and 12 only read the state as a Boolean, and a null value makes the cast
                // throw.
                return (captured.value as Boolean)
            }
            5 -> {
                (captured.value as () -> Unit).invoke()
                return true
            }
            6 -> {
                (captured.value as (() -> Unit)?)?.invoke()
                return true
            }
            7 -> {
                // Clears the held value. Afterwards the null-safe ids such as 6 or 23 do nothing,
                // while ids that cast to a non-null function throw.
                captured.value = null
                return Unit
            }
            8 -> {
                (captured.value as () -> Unit).invoke()
                return Unit
            }
            9 -> {
                (captured.value as () -> Unit).invoke()
                return Unit
            }
            10 -> {
                (captured.value as () -> Unit).invoke()
                return Unit
            }
            11 -> {
                (captured.value as () -> Unit).invoke()
                return true
            }
            12 -> {
                return (captured.value as Boolean)
            }
            13 -> {
                // Any Number is accepted and truncated toward zero, so 2.9 gives 2 and an Int 7
                // gives 7L.
                return (captured.value as Number).toLong()
            }
            14 -> {
                // Ids 14 to 17 only write constants (false here, true in the next three) and
                // return Unit.
                captured.value = false
                return Unit
            }
            15 -> {
                captured.value = true
                return Unit
            }
            16 -> {
                captured.value = true
                return Unit
            }
            17 -> {
                captured.value = true
                return Unit
            }
            // Each call hands the callback a freshly constructed default HardwareToolbarPosition
            // and then returns true.
            18 -> {
                (captured.value as (com.melrorio.xime.ui.keyboard.HardwareToolbarPosition) -> Unit)
                    .invoke(com.melrorio.xime.ui.keyboard.HardwareToolbarPosition())
                return true
            }
            19 -> {
                // Toggles in place, so true becomes false and back again; a null or non-Boolean
                // value makes the cast throw.
                captured.value = !(captured.value as Boolean)
                return Unit
            }
            20 -> {
                // Returns the stored actions object itself without invoking any of its members,
                // unlike id 0.
                return this.state.value as KeyGestureActions
            }
            21 -> {
                (captured.value as () -> Unit).invoke()
                return true
            }
            22 -> {
                val localPadding =
                    LocalKeyVisualPadding
                return (this.state.value  as KeyGestureActions)
            }
            23 -> {
                val localPadding =
                    LocalKeyVisualPadding
                (captured.value as (() -> Unit)?)?.invoke()
                return Unit
            }
            24 -> {
                val localPadding =
                    LocalKeyVisualPadding
                (captured.value as (() -> Unit)?)?.invoke()
                return Unit
            }
            25 -> {
                val localPadding =
                    LocalKeyVisualPadding
                (captured.value as (() -> Unit)?)?.invoke()
                return Unit
            }
            26 -> {
                val localPadding =
                    LocalKeyVisualPadding
                (captured.value as () -> Unit).invoke()
                return Unit
            }
            27 -> {
                val localPadding =
                    LocalKeyVisualPadding
                return (this.state.value as KeyGestureActions)
            }
            // Id 28 and every id above it end a resize drag by calling onDragEnd on the stored
            // preview state.
            28 -> {
                (captured.value as com.melrorio.xime.ui.keyboard.KeyboardResizePreviewState).onDragEnd.invoke()
                return Unit
            }
            else -> {
                (captured.value as com.melrorio.xime.ui.keyboard.KeyboardResizePreviewState).onDragEnd.invoke()
                return Unit
            }
        }
    }
}
