/*
 * Outside ASCII mode, toggles punctuation width and refreshes the UI and schema switches. In ASCII
 * mode, it only calls refreshAfterAscii on the main thread, and only when stayInHandwriting is
 * set.
 */
package com.melrorio.xime.service

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwitchSchemaPunctuation(
    private val controller: ImeSessionController,
    private val stayInHandwriting: Boolean,
) {
    suspend fun run() {
        val service = controller.service
        if (service.uiState.value.isAsciiMode) {
            if (stayInHandwriting) {
                withContext(Dispatchers.Main) {
                    controller.refreshAfterAscii()
                }
            }
        } else {
            // The new value is the inverse of the current width, e.g. full width on gives false,
            // and it is stored before applyPunctuationWidth and the refreshes run.
            val next = !service.textCommit.isFullWidthPunctuation()
            service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("punctuation_full_width", next).apply()
            controller.applyPunctuationWidth(false)
            service.updateUI()
            controller.refreshSchemaSwitches()
        }
    }
}
