/*
 * Handles one cropped camera frame on the executor. A frame whose quality verdict is not READY
 * only clears the preview and sets a hint, while a READY frame is recognised in a coroutine
 * launched on scope. The text is then passed to the shared OcrPreviewStability, which decides
 * between showing live text and locking onto its confirmed lines. Every exit path recycles the
 * bitmap and clears analyzing, which lets the analyzer hand over its next frame.
 */
package com.melrorio.xime.ocr

import android.graphics.Bitmap
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OcrCaptureRunnable(
    val enabled: AtomicBoolean,
    val bitmap: Bitmap,
    val analyzing: AtomicBoolean,
    val verdict: OcrFrameQuality.Verdict,
    val stability: OcrPreviewStability,
    val forceRescan: Boolean,
    val lastCount: Ref.IntRef,
    val currentCount: Int,
    val jobRef: Ref.ObjectRef<Job?>,
    val scope: CoroutineScope,
    val pendingState: MutableState<Boolean>,
    val lastText: MutableState<String>,
    val hintText: MutableState<String>,
    val rescanState: MutableState<Boolean>,
    val recognitionClient: OcrRecognitionClient,
    val format: OcrTableLayout.Format?,
    val frameCounter: AtomicInteger,
    val countState: MutableState<Int>,
    val boxState: MutableState<OcrRegionBox?>,
    val sizeState: MutableState<IntSize>,
) : Runnable {
    override fun run() {
        // If the panel was disabled after this frame was captured, the bitmap is dropped without
        // touching any UI state.
        if (!enabled.get()) {
            bitmap.recycle()
            analyzing.set(false)
            return
        }

        pendingState.value = true

        if (verdict != OcrFrameQuality.Verdict.READY) {
            stability.update("")
            lastText.value = ""

            if (verdict == OcrFrameQuality.Verdict.DARK) {
                hintText.value = "光线不足，请对准有光的文字"
            } else {
                hintText.value = "将文字对准中间框"
            }

            // Raising lastCount to the counter value seen at capture consumes the rescan request:
            // with counter 3 and lastCount 2, lastCount becomes 3, so the next frame sees 3 > 3 as
            // false.
            if (forceRescan) {
                lastCount.element = currentCount
                rescanState.value = false
            }
            bitmap.recycle()
            analyzing.set(false)
            return
        }

        // run returns at once, and the bitmap stays alive until the coroutine's finally block; the
        // Job is kept in jobRef for its owner.
        val job = scope.launch {
            try {
                val result = recognitionClient.recognize(bitmap, format).coerceAsTableText()
                // Returning here still runs finally, so the bitmap is recycled and analyzing is
                // cleared even when the panel closed during recognition.
                if (!enabled.get()) return@launch

                val hasText = result.isTableText()

                if (forceRescan) {
                    lastCount.element = currentCount
                    rescanState.value = false
                }

                // Empty text, or text without any letter or digit, marks a new region in stability
                // and shows a zero count.
                if (result.isBlank()) {
                    stability.markNewRegion()
                    countState.value = 0
                    boxState.value = null
                    hintText.value = "未识别到桌子或文字"
                    lastText.value = ""
                } else if (!hasText) {
                    stability.markNewRegion()
                    countState.value = 0
                    boxState.value = null
                    hintText.value = "未识别到桌子或文字"
                    lastText.value = ""
                } else {
                    val action = stability.advance(result)
                    // The count shown is read from stability after it has advanced with this
                    // result.
                    countState.value = stability.stableCount()
                    // Locking needs both the advance's action and isStable(). Locked text comes
                    // from the confirmed lines, not from this frame.
                    if ((action == OcrPreviewStability.Action.LOCK || action == OcrPreviewStability.Action.LOCKED) && stability.isStable()) {
                        stability.lock()
                        boxState.value = null
                        hintText.value = "固定中，长按可重新扫描"
                        lastText.value = stability.confirmedLines().joinToString("\n")
                    } else {
                        boxState.value = null
                        hintText.value = "对准中，连续稳定后自动固定"
                        lastText.value = result
                    }
                }

            } catch (e: Exception) {
                // A failed recognition keeps the previous text, count and box, and replaces only
                // the hint.
                Log.e("OcrPanelSheet", "recognize failed", e)
                hintText.value = "识别失败或超时，请保持画面稳定后重试"
            } finally {
                bitmap.recycle()
                analyzing.set(false)
            }
        }
        jobRef.element = job
    }
}

/** The recognised text with each line trimmed and blank lines dropped. */
private fun String.coerceAsTableText(): String =
    lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")

/** Whether the text holds a letter or digit, not only marks picked up from the background. */
private fun String.isTableText(): Boolean = any { it.isLetterOrDigit() }
