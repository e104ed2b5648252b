package com.melrorio.xime.speech

import com.melrorio.xime.settings.InputLanguage

/** One recognised stretch of speech: its text, language, and whether the server punctuated it. */
data class SpeechSegment(
    val text: String,
    val language: InputLanguage,
    val serverPunctuation: Boolean,
)
