/*
 * Re-pins an edited phrase in the Rime engine. Any old pins are removed before the new ones are
 * added, so when the old and new entry share a code and word, the fresh pin is not wiped out
 * afterwards.
 */
package com.melrorio.xime.viewmodel

import android.content.Context
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.settings.DictEntry
import com.melrorio.xime.settings.PersonalDictManager
import java.util.concurrent.CancellationException

internal suspend fun applyPlaceWork(
    context: Context,
    oldEntry: DictEntry?,
    oldPinned: Boolean,
    newEntry: DictEntry?,
    newPlace: Int?,
) {
    try {
        val prepared = RimeConfigHelper.prepareEngine(context)
        // If the engine cannot be prepared, nothing is changed and no error is reported.
        if (!prepared) return
        val engine = RimeEngine.instance

        if (oldEntry != null) {
            if (oldPinned) {
                for (code in PersonalDictManager.phraseTypedCodes(context, oldEntry.code)) {
                    engine.unpinCode(code, oldEntry.word)
                }
            }
        }

        // Both values are needed to pin; a null place only removes the old pins.
        if (newEntry != null && newPlace != null) {
            for (code in PersonalDictManager.phraseTypedCodes(context, newEntry.code)) {
                engine.pinCode(code, newEntry.word, newPlace)
            }
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the calling coroutine still stops; any other engine error is
        // dropped.
        if (e is CancellationException) throw e
    }
}
