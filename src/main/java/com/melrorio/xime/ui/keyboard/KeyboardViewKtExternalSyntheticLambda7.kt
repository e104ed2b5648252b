/*
 * Bundles a single MutableState<Any?> with a variant number into a no-argument function, so one
 * class serves many small state actions. A variant either reads a field of the stored value, sets
 * the state to true, false or null, or invokes a stored function. The return type is Any?, so each
 * caller must treat the result as the type its variant yields: a width, an Int?, a top-left
 * offset, a Rect?, true, or Unit.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

class KeyboardViewKtExternalSyntheticLambda7(val state: MutableState<Any?>, val variant: Int) : () -> Any? {
    override fun invoke(): Any? {
        // Casts without a question mark throw if the state holds null or a value of another type,
        // so a variant must only be paired with a state holding what it expects. For example,
        // variant 3 needs a Rect and returns its topLeft offset, while variant 5 accepts null and
        // returns it unchanged.
        when (variant) {
            0 -> {
                return (state.value as ResizeRect).width
            }
            1 -> {
                state.value = false
                return Unit
            }
            2 -> {
                return state.value as Int?
            }
            3 -> {
                return (state.value as Rect).topLeft
            }
            4 -> {
                return (state.value as Rect).topLeft
            }
            5 -> {
                return state.value as Rect?
            }
            6 -> {
                return state.value as Rect?
            }
            7 -> {
                state.value = false
                return Unit
            }
            8 -> {
                state.value = true
                return Unit
            }
            9 -> {
                return (state.value as Rect).topLeft
            }
            10 -> {
                (state.value as Function0<*>).invoke()
                return Unit
            }
            // Unlike variants 10, 12 to 15, 19 and 20, this one tolerates a null function and then
            // does nothing.
            11 -> {
                (state.value as Function0<*>?)?.invoke()
                return Unit
            }
            12 -> {
                (state.value as Function0<*>).invoke()
                // Returns true instead of Unit, for callers that need a Boolean result after
                // running the stored function.
                return true
            }
            13 -> {
                (state.value as Function0<*>).invoke()
                return Unit
            }
            14 -> {
                (state.value as Function0<*>).invoke()
                return Unit
            }
            15 -> {
                (state.value as Function0<*>).invoke()
                return Unit
            }
            16 -> {
                state.value = null
                return Unit
            }
            17 -> {
                state.value = null
                return Unit
            }
            18 -> {
                state.value = false
                return Unit
            }
            19 -> {
                (state.value as Function0<*>).invoke()
                return Unit
            }
            20 -> {
                (state.value as Function0<*>).invoke()
                return Unit
            }
            21 -> {
                state.value = false
                return Unit
            }
            22 -> {
                state.value = false
                return Unit
            }
            23 -> {
                state.value = null
                return Unit
            }
            24 -> {
                state.value = null
                return Unit
            }
            25 -> {
                state.value = true
                return Unit
            }
            26 -> {
                state.value = false
                return Unit
            }
            27 -> {
                state.value = true
                return Unit
            }
            28 -> {
                state.value = false
                return Unit
            }
            else -> {
                // Any variant above 28 or below 0 clears the state to null.
                state.value = null
                return Unit
            }
        }
    }
}
