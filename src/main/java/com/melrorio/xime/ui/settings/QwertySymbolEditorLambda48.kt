/*
 * Click handler that writes a fixed text into textState and resets flagState. classId 0 and 1 set
 * flagState to false, and any other value sets it to an empty string.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState

internal class QwertySymbolEditorLambda48(
    private val text: String,
    private val textState: MutableState<String>,
    private val flagState: MutableState<Any?>,
    private val classId: Int
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                textState.value = text
                flagState.value = false
            }
            1 -> {
                textState.value = text
                flagState.value = false
            }
            else -> {
                textState.value = text
                flagState.value = ""
            }
        }
    }
}
