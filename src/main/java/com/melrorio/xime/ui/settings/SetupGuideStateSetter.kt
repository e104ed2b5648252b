/*
 * Assigns one shared MutableState a value picked by kind: false, true, its flipped Boolean, or
 * null for unlisted kinds such as 4.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState

private class SetupGuideStateSetter(
    private val state: MutableState<Any?>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        // Each kind is one of the setup screens' state updates
        when (kind) {
            0, 1, 2, 3, 5, 6, 9, 10, 11, 14, 18, 19, 20, 25, 27, 28 -> state.value = false
            7 -> state.value = true
            8 -> state.value = false
            // Flipping needs a non-null Boolean already stored there, or the cast throws.
            12, 26 -> state.value = !(state.value as Boolean)
            21, 22 -> state.value = true
            else -> state.value = null
        }
    }
}
