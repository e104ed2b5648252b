/*
 * Turns Compose tap gestures on an icon key into press, release, click and optional long-click
 * callbacks. Each callback sits in a MutableState and is read only when its event fires, so a
 * recomposition that swaps a lambda takes effect without restarting pointer input.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class IconKeyButtonPointerHandler(
    private val hasLongClick: Boolean,
    private val currentOnLongClick: MutableState<(() -> Unit)?>,
    private val isPressed: MutableState<Boolean>,
    private val currentOnPress: MutableState<(() -> Unit)?>,
    private val currentOnRelease: MutableState<(() -> Unit)?>,
    private val gapLightTrigger: KeyGapLightTrigger,
    private val currentOnClick: MutableState<(() -> Unit)?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Passing null for onLongPress when there is no long click lets a long hold end as an
        // ordinary tap. A press raises isPressed, waits for release or cancel, then clears it.
        detectTapGestures(
            onLongPress = if (hasLongClick) {
                { currentOnLongClick.value?.invoke() }
            } else null,
            onPress = {
                isPressed.value = true
                currentOnPress.value?.invoke()
                tryAwaitRelease()
                isPressed.value = false
                currentOnRelease.value?.invoke()
            },
            onTap = {
                gapLightTrigger.tap()
                currentOnClick.value?.invoke()
            }
        )
    }
}
