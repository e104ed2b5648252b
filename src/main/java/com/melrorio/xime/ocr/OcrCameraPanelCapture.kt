/*
 * Runs text recognition on one captured frame under a timeout and routes the outcome into shared
 * Compose state. A final frame settles the capture by recording the request as completed, stopping
 * capture and passing trimmed text to the result callback. A preview frame only refreshes the
 * stabilized live text and hint. A timeout or other failure clears the preview and ends the
 * capture, while coroutine cancellation is rethrown.
 */
package com.melrorio.xime.ocr

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

// Recognizes one camera frame and updates the panel state; the bitmap is always recycled
// and the busy flag cleared afterwards.
internal suspend fun ocrCameraPanelCapture(
    client: OcrRecognitionClient,
    bitmap: Bitmap,
    table: OcrTableLayout.Format?,
    alive: AtomicBoolean,
    finalFrame: Boolean,
    completedCapture: Ref.IntRef,
    requestId: Int,
    captureRequest: AtomicInteger,
    stablePreview: OcrPreviewStability,
    busy: AtomicBoolean,
    capturing: MutableState<Boolean>,
    latestActive: MutableState<Boolean>,
    confirmed: MutableState<Boolean>,
    onResult: MutableState<(String) -> Unit>,
    message: MutableState<String>,
    liveText: MutableState<String>,
) {
    try {
        // Table recognition gets a longer time budget than plain text.
        val timeoutMs = if (table == null) 12_000L else 30_000L
        val recognized = withTimeout(timeoutMs) {
            client.recognize(bitmap, table)
        }
        // Once the panel is no longer alive a late result writes no state; the finally block still
        // runs.
        if (!alive.get()) return
        if (finalFrame) {
            completedCapture.element = requestId
            capturing.value = false
            // The confirmed flag lets onResult fire only once; blank text, an inactive panel or an
            // earlier confirmation all show the retry hint instead.
            if (recognized.isNotBlank() && latestActive.value && !confirmed.value) {
                confirmed.value = true
                onResult.value(recognized.trim())
            } else {
                message.value = "\u6846\u5185\u672a\u8bc6\u522b\u5230\u6587\u5b57\uff0c\u8bf7\u5bf9\u51c6\u540e\u91cd\u62cd"
            }
            return
        }
        // A preview result is dropped if a newer capture request has started since this one was
        // issued.
        if (requestId != captureRequest.get()) return
        liveText.value = stablePreview.update(recognized)
        message.value = if (recognized.isBlank()) {
            "\u6846\u5185\u672a\u8bc6\u522b\u5230\u6e05\u6670\u6587\u5b57"
        } else {
            "\u5c06\u6587\u5b57\u5bf9\u51c6\u4e2d\u95f4\u6846"
        }
    } catch (_: TimeoutCancellationException) {
        // A timeout lands here because this clause comes before the general cancellation clause,
        // of which TimeoutCancellationException is a subclass.
        if (alive.get()) {
            liveText.value = ""
            stablePreview.update("")
            capturing.value = false
            message.value = "\u8bc6\u522b\u8d85\u65f6\uff0c\u8bf7\u91cd\u62cd"
            completedCapture.element = requestId
        }
    } catch (e: CancellationException) {
        // Real coroutine cancellation propagates instead of being reported as a recognition
        // failure.
        throw e
    } catch (_: Exception) {
        if (alive.get()) {
            liveText.value = ""
            stablePreview.update("")
            capturing.value = false
            message.value = "\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u62cd"
            completedCapture.element = requestId
        }
    } finally {
        // Runs after the early returns too, so callers must not touch the bitmap after this call.
        bitmap.recycle()
        busy.set(false)
    }
}
