package com.melrorio.xime.ui.keyboard

/** Which key layout the text keyboard shows. */
sealed interface KeyboardLayoutState {
    data object Chinese : KeyboardLayoutState
    data object English : KeyboardLayoutState
    data object T9Pinyin : KeyboardLayoutState
    data object Stroke : KeyboardLayoutState
    data object Number : KeyboardLayoutState
    data object Symbol : KeyboardLayoutState
    data object CommonSymbol : KeyboardLayoutState
}

/** What the keyboard tells the service and view model about a change it made. */
sealed interface KeyboardDispatchAction {
    /**
     * The ASCII mode of [schemaId] is now [asciiMode]. [isIndependent] is false when the change
     * only follows a schema switch.
     */
    data class AsciiModeChanged(
        val schemaId: String,
        val asciiMode: Boolean = false,
        val isIndependent: Boolean = true,
    ) : KeyboardDispatchAction
}
