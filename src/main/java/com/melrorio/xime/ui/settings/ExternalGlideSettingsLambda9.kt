package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState

/** Writes [value] into [state]; with [classId] 1 it toggles between [value] and null instead. */
class ExternalGlideSettingsLambda9(
    private val value: String,
    private val state: MutableState<String?>,
    private val classId: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (classId) {
            0 -> state.value = value
            // Calling this twice with the same value leaves state null, so a repeat clears the
            // choice.
            1 -> state.value = if (state.value == value) null else value
            else -> state.value = value
        }
    }
}
