/*
 * Bundles several deferred callbacks into one Runnable, selected by classId, with an untyped
 * target, an optional payload and a Long id. The secondary constructors fix classId at 0 to commit
 * text through the router and at 4 to report a caption start result. Ids 1 to 3 forward camera
 * sequence-completion callbacks or run a speech preview. Each branch casts target and payload to
 * the types it expects, so a mismatched construction throws ClassCastException.
 */
package com.melrorio.xime.service

import android.hardware.camera2.CameraCaptureSession
import androidx.camera.camera2.adapter.CameraUseCaseAdapter
import androidx.camera.camera2.pipe.FrameNumber
import androidx.camera.camera2.pipe.Request
import androidx.camera.camera2.pipe.RequestMetadata
import com.melrorio.xime.speech.LocalSpeechSession
import com.melrorio.xime.ui.caption.CaptionController
import com.melrorio.xime.ui.caption.StartSessionResult
import com.melrorio.xime.ui.keyboard.isT9Schema
import com.melrorio.xime.util.FileLogger
import com.melrorio.xime.util.editText

class ImeKeyRouterTask(
    private val target: Any,
    private val payload: Any?,
    private val id: Long,
    private val classId: Int,
) : Runnable {
    constructor(
        router: ImeKeyRouter,
        id: Long,
        text: String,
    ) : this(
        router,
        text,
        id,
        0,
    )

    constructor(
        id: Long,
        controller: CaptionController,
        result: Result<Unit>,
    ) : this(
        controller,
        result,
        id,
        4,
    )

    override fun run() {
    when (classId) {
        0 -> {
            val router = target as ImeKeyRouter
            val waiterEpoch = id
            val waiter = payload as String
            val service = router.service
            // The text is applied only if readiness still accepts this epoch; otherwise the task
            // is dropped.
            if (service.inputReadiness.accepts(waiterEpoch)) {
                val editor = editText
                if (editor != null) {
                    // Negative selection indices are clamped, and the end is kept at or after
                    // start, so a selection of (-1, -1) inserts at position 0.
                    val start = editor.selectionStart.coerceAtLeast(0)
                    editor.text?.replace(start, editor.selectionEnd.coerceAtLeast(start), waiter)
                    try {
                        editor.setSelection(start + waiter.length)
                    } catch (e: Exception) {
                        // cursor placement is best effort
                    }
                }
                // After the insert, composition ends and every candidate field is reset to empty,
                // leaving no stale candidates.
                service.rimeEngine.endComposition(isT9Schema(service.uiState.value.currentSchemaId))
                val candidateState = service.candidateState
                candidateState.value = candidateState.value.copy(
                    candidates = emptyList(),
                    comments = emptyList(),
                    preedit = "",
                    input = "",
                    isComposing = false,
                    labels = emptyList(),
                    selectKeys = "",
                    pinyinOptions = emptyList(),
                )
            }
        }

        1 -> {
            val container = target as CameraUseCaseAdapter.CaptureCallbackContainer
            val session = payload as CameraCaptureSession
            // The sequence id is passed as -1, and id is passed as the frame number.
            container.captureCallback.onCaptureSequenceCompleted(session, -1, id)
        }

        2 -> {
            val listener = target as Request.Listener
            listener.onRequestSequenceCompleted(payload as RequestMetadata, FrameNumber(id))
        }

        3 -> {
            val session = target as LocalSpeechSession
            val samples = payload as FloatArray
            try {
                if (!session.abandoned.get() && !session.failed.get()) {
                    // Ended is checked under outputLock, the preview is computed outside the lock,
                    // and ended is checked again before publishing, so a segment that ended
                    // meanwhile is not overwritten.
                    val ended = synchronized(session.outputLock) {
                        session.ended.containsKey(id)
                    }
                    if (!ended) {
                        val preview = session.engine.preview(samples)
                        synchronized(session.outputLock) {
                            if (!session.ended.containsKey(id)) session.publish(id, preview)
                        }
                    }
                }
            } catch (error: Exception) {
                session.fail("语音预览失败：${error.message}")
            } finally {
                // Cleared whether the preview ran, was skipped or failed.
                session.previewBusy.set(false)
            }
        }

        else -> StartSessionResult(id, target as CaptionController, payload as Result<Unit>).run()
    }
}
}
