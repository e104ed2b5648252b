/*
 * Restores a saved keyboard display mode when the callback fires, with the Boolean argument
 * deciding whether composition is kept. Branch 0 removes the cursor-adjusted state only while the
 * resize panel is hidden, and every other classId never removes it.
 */
package com.melrorio.xime.service

internal class ImeDisplayModeCallback(
    private val service: XimeInputMethodService,
    private val displayMode: Int,
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> {
                val keepComposing = arg as Boolean
                val actions = service.schemaController
                actions.service.restoreKeyboardDisplayMode(
                    displayMode,
                    keepComposing,
                    removeCursorAdjusted = !service.uiState.value.showKeyboardResize,
                )
                Unit
            }
            else -> {
                service.restoreKeyboardDisplayMode(
                    displayMode,
                    keepComposing = arg as Boolean,
                    removeCursorAdjusted = false,
                )
                Unit
            }
        }
    }
}
