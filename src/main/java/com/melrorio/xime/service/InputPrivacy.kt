package com.melrorio.xime.service

import android.content.Context
import com.melrorio.xime.util.sensitiveEditor

/**
 * Whether what is typed may be learned: off while incognito and in password and no-learning
 * fields. [apply] hands the result to the engine.
 */
class InputPrivacy(private val service: XimeInputMethodService) {
    @Volatile var incognito: Boolean = false
    @Volatile var lockWordOrder: Boolean =
        service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("lock_word_order", false)

    /** Whether learning is paused now. */
    val paused: Boolean get() = incognito || service.editorSecret

    fun apply() {
        val paused = paused
        sensitiveEditor = paused
        // Privacy changes go through the input command queue, so they stay ordered with keys.
        service.inputCommands.submit { service.rimeEngine.setPrivacyMode(paused) }
    }
}
