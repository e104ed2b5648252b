package com.melrorio.xime.keyboard

/** What a key gesture (swipe, long-press choice) does with its text. */
enum class GestureAction {
    /** Nothing bound. */
    NONE,

    /** Commits the text. */
    COMMIT,

    /** Runs the text as a command. */
    COMMAND,
}
