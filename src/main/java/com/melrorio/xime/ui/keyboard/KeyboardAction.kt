package com.melrorio.xime.ui.keyboard

/**
 * The actions a keypad hands on as key codes: what [KeyboardCallbacks.onKeyPress] routes (the
 * nine-key pad's clicks send the same codes).
 */
object KeyboardAction {
    const val Delete = "delete"
    const val Space = "space"
    const val Enter = "enter"
    const val SwitchLanguage = "ime_switch"
    const val Clear = "clear_all"
    const val Undo = "undo_clear"
    const val ClearComposition = "clear_composition"
}
