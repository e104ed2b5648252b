/*
 * A single callback class whose classId picks the behaviour, reusing three untyped states whose
 * meaning differs by id. Id 0 handles a camera start failure, id 1 closes the preview session on
 * dispose, id 2 applies torch changes, and any other id records layout position and size. The
 * argument must have the type its id casts to, or the cast throws.
 */
package com.melrorio.xime.ocr

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

import com.melrorio.xime.camera.CameraPreviewSession

class OcrPanelCallback(
    val primaryState: MutableState<Any?>,
    val secondaryState: MutableState<Any?>,
    val tertiaryState: MutableState<Any?>,
    val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> {
                p1 as Throwable
                primaryState.value = false
                secondaryState.value = false
                tertiaryState.value = "相机无法启动，请关闭后重试"
                Unit
            }
            1 -> {
                p1 as DisposableEffectScope
                p1.onDispose {
                    (secondaryState.value as? CameraPreviewSession)?.close()
                }
            }
            2 -> {
                p1 as Boolean
                primaryState.value = p1
                val session = secondaryState.value as CameraPreviewSession?
                if (session != null) {
                    // tertiaryState must hold a non-null Boolean here; the torch is applied only
                    // while the session reports active.
                    val torchOn = tertiaryState.value as Boolean
                    if (session.active.get()) {
                        session.camera
                            ?.cameraControl
                            ?.enableTorch(torchOn)
                    }
                }
                Unit
            }
            else -> {
                p1 as LayoutCoordinates
                primaryState.value = p1.localToWindow(Offset.Zero)
                // Root offset minus window offset: with root (0, 200) and window (0, 260), the
                // stored position is (0, -60).
                val pos = p1.localToRoot(Offset.Zero) - (primaryState.value as Offset)
                secondaryState.value = pos
                tertiaryState.value = p1.size
                Unit
            }
        }
    }
}
