/*
 * Puts input into ASCII mode: it selects the English profile unless the field is scoped, and
 * switches input method only if the engine is not already in ASCII mode. It then records the
 * current schema with ASCII on, persists ascii_mode and finishes on the main thread.
 */
package com.melrorio.xime.service

import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SwitchSchemaAsciiMode(
    private val controller: ImeSchemaController,
    private val stayInHandwriting: Boolean,
) {
    suspend fun run() {
        if (!controller.service.editorInputPolicy.field.scoped) {
            InputModes.selectProfile(controller.service, "__xime_english", InputLanguage.ENGLISH)
        }
        // Already in ASCII mode: skip the switch and only apply the current schema
        if (!controller.service.rimeEngine.isAsciiMode()) {
            // A failed switch returns before anything is recorded or persisted.
            if (!controller.switchInputMethod(null)) return
        }
        val key = controller.service.rimeEngine.getCurrentSchema()
        controller.service.editorInputPolicy.choose(key, true)
        controller.service.sessionController.persistSchemaOption("ascii_mode", true)
        withContext(Dispatchers.Main) {
            controller.onAsciiSwitched(key, stayInHandwriting)
        }
    }
}
