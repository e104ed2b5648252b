/*
 * Tears down the OCR camera panel when its effect is disposed: it marks the panel not alive and
 * not ready, then closes the camera, cancels any pending job and closes the recognition client.
 */
package com.melrorio.xime.ocr

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.melrorio.xime.camera.CameraPreviewSession
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class OcrCameraPanelOnDispose(
    private val alive: AtomicBoolean,
    private val camera: CameraPreviewSession,
    private val job: Ref.ObjectRef<Job?>,
    private val client: OcrRecognitionClient,
    private val ready: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        alive.set(false)
        ready.value = false
        camera.close()
        // Skipped when no job was ever stored.
        job.element?.cancel()
        client.close()
    }
}
