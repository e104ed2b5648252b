/*
 * Runs a one-line action on a single MutableState, chosen by classId. Most branches write a fixed
 * value (true, false, null or a fixed text) into the state and return Unit. Others read the state
 * back and return a yes-or-no test of a float array, a menu, a copied Offset or a Rect. Two
 * branches invoke a callback stored in the state. Any classId outside 0 to 28 falls through to
 * calling a nullable callback held in the state and returns true.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import com.melrorio.xime.keyboard.ToolbarPressMenu
import kotlin.jvm.functions.Function0

/**
 * box is typed Any? so one class can serve states of different types; each branch casts it, and a
 * cast that does not match what the state holds throws at call time.
 */
class CaptionScreenLambda13(
    private val box: MutableState<Any?>,
    private val classId: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                box.value = true
                return Unit
            }

            1 -> {
                box.value = false
                return Unit
            }

            2 -> {
                box.value = null
                return Unit
            }

            3 -> {
                box.value = null
                return Unit
            }

            4 -> {
                box.value = true
                return Unit
            }

            5 -> {
                box.value = false
                return Unit
            }

            6 -> {
                box.value = true
                return Unit
            }

            7 -> {
                // Stores a fixed text string instead of a flag.
                box.value = "请再说一遍"
                return Unit
            }

            8 -> {
                box.value = null
                return Unit
            }

            9 -> {
                box.value = null
                return Unit
            }

            10 -> {
                box.value = false
                return Unit
            }

            11 -> {
                box.value = false
                return Unit
            }

            12 -> {
                box.value = true
                return Unit
            }

            13 -> {
                box.value = false
                return Unit
            }

            14 -> {
                box.value = null
                return Unit
            }

            15 -> {
                box.value = false
                return Unit
            }

            16 -> {
                box.value = false
                return Unit
            }

            17 -> {
                box.value = true
                return Unit
            }

            18 -> {
                box.value = true
                return Unit
            }

            19 -> {
                box.value = true
                return Unit
            }

            20 -> {
                box.value = false
                return Unit
            }

            21 -> {
                // True when any entry exceeds 0.06: [0.01, 0.07] gives true and [0.02, 0.05] gives
                // false. A null array or an empty one gives false.
                val list = box.value as FloatArray?
                return list?.any { it > 0.06f }.let { it ?: false }
            }

            22 -> {
                val menu = box.value as ToolbarPressMenu?
                return menu
            }

            23 -> {
                // A non-null cast, so a state holding null throws here instead of being skipped.
                val action = box.value as Function0<*>
                action.invoke()
                return Unit
            }

            24 -> {
                box.value = false
                return Unit
            }

            25 -> {
                val action = box.value as Function0<*>
                action.invoke()
                return Unit
            }

            26 -> {
                val offset = box.value as Offset
                // Returns a fresh Offset built from the same packed value, so it equals the stored
                // one.
                return Offset(offset.packedValue)
            }

            27 -> {
                val offset = box.value as Offset
                return Offset(offset.packedValue)
            }

            28 -> {
                return box.value as Rect
            }
        }
        // Reached only for classId values with no branch above; a null callback is skipped, but
        // true is still returned.
        val callback = box.value as Function0<*>?
        callback?.invoke()
        return true
    }
}
