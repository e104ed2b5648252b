package com.melrorio.xime

import androidx.compose.runtime.MutableState

/**
 * Sets a Boolean state when called; classId picks the value: opening ids (0 schema panel,
 * 14 expand, 24 integrity warning dismissed) set true, closing ids (15, 20, 21) set false.
 */
class `MainActivity$$ExternalSyntheticLambda10`(
    private val state: MutableState<Boolean>,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        state.value = when (classId) {
            15, 20, 21 -> false
            else -> true
        }
    }
}
