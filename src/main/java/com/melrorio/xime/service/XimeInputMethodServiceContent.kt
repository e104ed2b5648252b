/*
 * Builds the keyboard's Compose content. classId 0 takes the content of a classId-1 instance for
 * the same service and view and wraps it in NoKeyboardOverscroll. Any other classId fills the
 * available space and hosts the keyboard at the measured maxHeight, with the service's keyboard
 * configuration bound to the view.
 */
package com.melrorio.xime.service

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView

import com.melrorio.xime.ui.keyboard.NoKeyboardOverscroll

/** Keyboard view content, selected by [classId]. */
internal class XimeInputMethodServiceContent(
    private val service: XimeInputMethodService,
    private val view: ComposeView,
    private val classId: Int
) {
    @Composable
    fun Content() {
        when (classId) {
            0 ->
                NoKeyboardOverscroll {
                    XimeInputMethodServiceContent(service, view, 1).Content()
                }
            else ->
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    InputMethodKeyboardHost(
                        maxHeight = maxHeight,
                        configuration = service.keyboardConfig.bindTo(view)
                    )
                }
        }
    }
}
