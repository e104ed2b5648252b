package com.melrorio.xime.service

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The inline suggestions the editor's autofill offers, shown in the candidate bar. */
class InlineSuggestionManager {
    var suggestions by mutableStateOf<List<Any>>(emptyList())
}
