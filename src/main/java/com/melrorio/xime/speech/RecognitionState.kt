package com.melrorio.xime.speech

/** Where a voice recognition session stands, as the keyboard shows it. */
enum class RecognitionState {
    IDLE,
    LISTENING,
    PROCESSING,
    ERROR,
}
