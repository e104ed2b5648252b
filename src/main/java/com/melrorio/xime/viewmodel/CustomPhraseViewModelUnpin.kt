/*
 * Removes a single pin from the Rime engine.
 */
package com.melrorio.xime.viewmodel

import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import java.util.concurrent.CancellationException

internal suspend fun unpinWord(vm: CustomPhraseViewModel, pin: PinnedWord) {
    try {
        val prepared = RimeConfigHelper.prepareEngine(vm.context)
        // When the engine cannot be prepared, the pin is left as it is without any error; engine
        // errors are dropped too, except for cancellation.
        if (prepared) {
            RimeEngine.instance.unpinCode(pin.code, pin.word)
        }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
    }
}
