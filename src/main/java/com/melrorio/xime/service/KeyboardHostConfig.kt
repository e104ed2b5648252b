package com.melrorio.xime.service

import androidx.compose.ui.platform.ComposeView

/** The keyboard window's view, as the keyboard host lays the keyboard out in it. */
class KeyboardHostConfig(val service: XimeInputMethodService) {
    fun bindTo(view: ComposeView): KeyboardHostBinding = KeyboardHostBinding(service, view)
}

class KeyboardHostBinding(val service: XimeInputMethodService, val view: ComposeView)
