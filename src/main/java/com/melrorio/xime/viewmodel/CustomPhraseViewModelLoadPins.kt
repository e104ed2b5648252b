/*
 * Reads every pin from the Rime engine and returns them as PinnedWord values, shortest code first.
 */
package com.melrorio.xime.viewmodel

import android.content.Context
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import java.util.concurrent.CancellationException

internal suspend fun loadPinnedWords(context: Context): List<PinnedWord>? {
    return try {
        val prepared = RimeConfigHelper.prepareEngine(context)
        if (!prepared) {
            return null
        }
        // Pins are ordered by code length, then by place: ("ab", 1), ("a", 3), ("a", 2) sort to
        // ("a", 2), ("a", 3), ("ab", 1).
        RimeEngine.instance.listPins()
            .map { PinnedWord(it.code, it.text, it.place) }
            .sortedWith(compareBy({ it.code.length }, { it.place }))
    } catch (e: Exception) {
        // Cancellation is rethrown; any other failure gives null, the same as an engine that could
        // not be prepared.
        if (e is CancellationException) throw e
        null
    }
}
