/*
 * Cuts the scan frame's region out of a captured image, checks its quality and recognises it under
 * a timeout. It then hands the trimmed text once to onResult or shows a retry message. Each call
 * makes its own client, and finish recycles the crop, closes the client and clears capturing.
 */
package com.melrorio.xime.ocr

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal suspend fun recognizeAndSubmit(
  context: android.content.Context,
  format: OcrTableLayout.Format?,
  image: android.graphics.Bitmap,
  size: Long,
  transform: OcrImageTransform,
    frame: OcrScanFrame,
  latestActive: MutableState<Boolean>,
  confirmed: MutableState<Boolean>,
  onResult: MutableState<(String) -> Unit>,
  message: MutableState<String>,
 capturing: MutableState<Boolean>,
) {
  // Kept outside the try so finish can recycle it; it stays null if cropping fails first.
  var cropped: android.graphics.Bitmap? = null
  val client = OcrRecognitionClient(context.applicationContext)
  fun finish() {
    cropped?.recycle()
    client.close()
      capturing.value = false
  }
  try {
    val crop =
      withContext(Dispatchers.Default) {
          val crop = frame.toImageRect(size, transform)
        val target = android.graphics.Bitmap.createBitmap(crop.width(), crop.height(), android.graphics.Bitmap.Config.ARGB_8888)
        android.graphics.Canvas(target).drawBitmap(
          image,
          android.graphics.Rect(crop.left, crop.top, crop.right, crop.bottom),
          android.graphics.Rect(0, 0, crop.width(), crop.height()),
          null,
        )
        cropped = target
        target
      }
    // Any verdict other than READY skips recognition and counts as no text.
    val quality = withContext(Dispatchers.Default) { crop.checkFrameQuality() }
      val text =
          if (quality == OcrFrameQuality.Verdict.READY) {
              // Tables get 30 s, plain text 12 s.
              withTimeout(if (format == null) 12000L else 30000L) {
                  client.recognize(
                      image = crop,
                      format = format,
                  )
              }
          } else {
              ""
          }
    if (text.isBlank()) {
        val miss =
            if (format == null) {
                "框内未识别到文字，请移动或缩放图片"
            } else {
                "框内未识别到表格文字，请移动或缩放图片"
            }
        message.value = miss
    } else if (latestActive.value && !confirmed.value) {
            confirmed.value = true
        onResult.value(text.trim())
    } else {
        val miss =
            if (format == null) {
                "框内未识别到文字，请移动或缩放图片"
            } else {
                "框内未识别到表格文字，请移动或缩放图片"
            }
        message.value = miss
    }
  } catch (_: TimeoutCancellationException) {
        val miss = "识别超时，请重试"
        message.value = miss
  } catch (cancelled: CancellationException) {
    // Rethrown so that a real cancellation still stops the coroutine instead of showing a failure.
    throw cancelled
  } catch (_: Exception) {
        val miss = "识别失败，请重试"
        message.value = miss
  } finally {
    finish()
  }
}
