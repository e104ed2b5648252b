/*
 * Chooses, by classId, which pointer gesture detector runs for an element inside a Compose
 * pointer-input block. Case 0 drives transform gestures into a CaptionTransformHandler. Every
 * other classId installs a tap detector that pairs an IconKeyPressHandler for presses with a
 * KeyboardTapHandler for taps. All handlers receive the same MutableState holders the caller
 * passed in, so they read and write shared state rather than private copies.
 */
package com.melrorio.xime.ocr

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.melrorio.xime.ui.caption.CaptionTransformHandler
import com.melrorio.xime.ui.keyboard.IconKeyPressHandler
import com.melrorio.xime.ui.keyboard.KeyboardTapHandler

/**
 * classId is the only value that selects a branch; the four state holders are passed through
 * unchanged to whichever handlers that branch builds.
 */
private class OcrCameraGestureHandler(
    private val capturing: MutableState<Any?>,
    private val imageTransform: MutableState<Any?>,
    private val viewSize: MutableState<Any?>,
    private val liveText: MutableState<Any?>,
    private val classId: Int
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        when (classId) {
            0 -> {
                // Transform gestures on the image are ignored while capturing
                if (!(capturing.value as Boolean)) {
                    // capturing must hold a Boolean, or the cast throws; it is read once when this
                    // block starts, so a later change takes effect only if the block is restarted.
                    detectTransformGestures(
                        onGesture = CaptionTransformHandler(imageTransform, viewSize, liveText)
                    )
                }
            }
            1 -> {
                // Cases 1, 2 and 3 differ only in the integer arguments given to the two handlers.
                detectTapGestures(
                    onPress = IconKeyPressHandler(capturing, imageTransform, viewSize, 1),
                    onTap = KeyboardTapHandler(liveText, 9)
                )
            }
            2 -> {
                detectTapGestures(
                    onPress = IconKeyPressHandler(capturing, imageTransform, viewSize, 3),
                    onTap = KeyboardTapHandler(liveText, 17)
                )
            }
            3 -> {
                detectTapGestures(
                    onPress = IconKeyPressHandler(capturing, imageTransform, viewSize, 4),
                    onTap = KeyboardTapHandler(liveText, 18)
                )
            }
            else -> {
                // Reached for every classId other than 0 to 3, negative values included.
                detectTapGestures(
                    onPress = IconKeyPressHandler(capturing, imageTransform, viewSize, 5),
                    onTap = KeyboardTapHandler(liveText, 19)
                )
            }
        }
    }
}
