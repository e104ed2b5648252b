package com.melrorio.xime.ui.caption

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * Typewriter state of one caption line: the text being revealed, how many of its characters show,
 * when each became visible ([born], it fades in from there) and when each last changed
 * ([changedAt], highlighted from there; 0 = never).
 */
class CaptionReveal {
    val textState: MutableState<String> = mutableStateOf("")
    val revealed: MutableIntState = mutableIntStateOf(0)
    var born = LongArray(0)
    var changedAt = LongArray(0)

    val text: String get() = textState.value

    fun showAll() {
        var index = revealed.intValue
        val length = text.length
        // Marks every index from the visible count to the end as long visible (1 ms), so born must
        // be at least as long as the text.
        while (index < length) {
            born[index] = 1L
            index++
        }
        revealed.intValue = text.length
    }
}
