/*
 * Holds one global, Compose-observed flash: a name and a start time in milliseconds, compared by
 * value, so a new flash with the same name and start is an equal value.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object SpaceLanguageFlash {
    class Flash(val startMs: Long, val name: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Flash) return false
            return name == other.name && startMs == other.startMs
        }

        override fun hashCode(): Int = name.hashCode() * 31 + startMs.hashCode()

        override fun toString(): String = "Flash(name=$name, startMs=$startMs)"
    }

    var current by mutableStateOf<Flash?>(null)
    /**
     * This is a plain field rather than snapshot state, so writing it triggers no recomposition.
     */
    var lastName: String? = null
}
