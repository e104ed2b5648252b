package com.melrorio.xime.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object SettingsSearchFocus {
    /**
     * This is Compose state, so composables that read request recompose when open replaces it.
     */
    var request by mutableStateOf<Request?>(null)
    val shown = LinkedHashMap<String, Long>()

    fun open(entry: SettingsSearchEntry) {
        // anchor comes before section in keys. An entry with neither clears any pending request.
        val keys = listOfNotNull(entry.anchor, entry.section)
        // Millisecond timestamp so that repeated requests for the same keys are distinct.
        request = if (keys.isEmpty()) null else Request(keys, System.nanoTime() / 1000000L)
    }

    class Request(val keys: List<String>, val at: Long)
}
