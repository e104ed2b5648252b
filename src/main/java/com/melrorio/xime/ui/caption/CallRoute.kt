package com.melrorio.xime.ui.caption

/** Where call audio goes, which decides whether the call caption bar can hear the other side. */
enum class CallRoute {
    /** Speakerphone (or no call): the microphone hears the other side, so lines show. */
    SPEAKER,
    /** Earpiece: the bar asks for the speakerphone. */
    EARPIECE,
    /** Wired or Bluetooth headset: the phone cannot hear the other side. */
    HEADSET,
}
