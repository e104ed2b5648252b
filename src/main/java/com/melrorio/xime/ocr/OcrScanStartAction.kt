/*
 * Starts a scan when the user triggers it and picks one of three paths. With no image chosen and
 * non-blank text, it submits the text instead of scanning. With no image chosen otherwise, it
 * counts a pending request. With an image and a captured bitmap, it launches an OcrScanJob on the
 * given scope and stores its Job. The busy and converting flags block re-entry.
 */
package com.melrorio.xime.ocr

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class OcrScanStartAction(
    private val frame: OcrScanFrame,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val converting: MutableState<Boolean>,
    private val imageUri: MutableState<Uri?>,
    private val inputText: MutableState<String>,
    private val onTextSubmit: MutableState<(String) -> Unit>,
    private val capturedBitmap: MutableState<Bitmap?>,
    private val pendingRequest: MutableIntState,
    private val transform: MutableState<OcrImageTransform?>,
    private val previewSize: MutableState<IntSize>,
    private val tableFormat: MutableState<OcrTableLayout.Format?>,
    private val context: Context,
    private val resultState: MutableState<OcrVisionService.Result?>,
    private val scanStatus: MutableState<String?>,
    private val jobState: MutableState<Job?>
) : () -> Unit {
    override fun invoke() {
        // Ignores the call while a scan or a text conversion is in progress.
        if (busy.value || converting.value) return
        // Example: no image and input "abc" sets converting, passes "abc" to the current submit
        // callback, and leaves busy and the input as they are.
        if (imageUri.value == null && inputText.value.isNotBlank()) {
            converting.value = true
            onTextSubmit.value(inputText.value)
            return
        }
        inputText.value = ""
        busy.value = true
        val bmp = capturedBitmap.value
        if (imageUri.value == null) {
            // 未选择图片：记录一次待处理的扫描请求
            pendingRequest.intValue = pendingRequest.intValue + 1
            return
        }
        if (bmp != null) {
            // Format, viewport size and transform are read once here, so later changes do not
            // reach the running job.
            jobState.value = scope.launch(
                block = OcrScanJob(
                    context = context,
                    format = tableFormat.value,
                    bitmap = bmp,
                    viewportSize = previewSize.value,
                    transform = transform.value,
                    frame = frame,
                    resultState = resultState,
                    converting = converting,
                    onTextSubmit = onTextSubmit,
                    scanStatus = scanStatus,
                    busy = busy
                )
            )
        } else {
            // An image is chosen but no bitmap has been captured, so busy is cleared and nothing
            // is launched.
            busy.value = false
        }
    }
}
