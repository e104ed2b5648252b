/*
 * Camera analysis callback that decides, for each frame, whether to hand a cropped bitmap to
 * OcrCaptureRunnable. A rescan request is detected by comparing frameCounter with lastCount.
 * Frames are throttled to one per 700 ms unless a rescan is pending, and the analyzing flag allows
 * only one frame in flight. Once formatRef holds a format, ordinary frames only post the pending
 * flag.
 */
package com.melrorio.xime.ocr

import android.os.SystemClock

import androidx.camera.core.ImageProxy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class OcrFrameAnalyzer(
    val frameCounter: AtomicInteger,
    val lastCount: Ref.IntRef,
    val enabled: AtomicBoolean,
    val lastTime: Ref.LongRef,
    val analyzing: AtomicBoolean,
    val formatRef: AtomicReference<OcrTableLayout.Format?>,
    val executor: Executor,
    val sizeRef: AtomicReference<IntSize>,
    val scanFrameRef: AtomicReference<OcrScanFrame>,
    val pendingState: MutableState<Boolean>,
    val stability: OcrPreviewStability,
    val jobRef: Ref.ObjectRef<Job?>,
    val scope: CoroutineScope,
    val lastText: MutableState<String>,
    val hintText: MutableState<String>,
    val rescanState: MutableState<Boolean>,
    val recognitionClient: OcrRecognitionClient,
    val countState: MutableState<Int>,
    val boxState: MutableState<OcrRegionBox?>,
    val sizeState: MutableState<IntSize>,
) : (ImageProxy) -> Unit {
    override fun invoke(imageProxy: ImageProxy) {
        val now = SystemClock.elapsedRealtime()
        val current = frameCounter.get()
        // A rescan is pending when frameCounter has moved past the count that the last rescan
        // consumed.
        val forceRescan = current > lastCount.element

        if (!enabled.get()) return

        // Throttle analysis unless a rescan was requested.
        if (!forceRescan && now - lastTime.element < 700L) return
        // Each path below that does not hand off to OcrCaptureRunnable must reset this flag, or no
        // later frame gets past this check.
        if (!analyzing.compareAndSet(false, true)) return

        // lastTime moves only after both checks pass. With the last analysis at 10,000 ms, a frame
        // at 10,500 is dropped and a frame at 10,700 proceeds.
        lastTime.element = now
        val format = formatRef.get()

        // With a format already held, the frame is neither cropped nor recognised.
        if (format != null && !forceRescan) {
            executor.execute(OcrPendingFlagRunnable(enabled, pendingState, 0))
            analyzing.set(false)
            return
        }

        try {
            val size = sizeRef.get()
            val scanFrame = scanFrameRef.get()
            val bitmap = cropCameraStrip(
                imageProxy,
                size,
                scanFrame,
            ) ?: run {
                // An undecodable frame reaches no runnable either.
                analyzing.set(false)
                return
            }
            // The frame is assessed here on the analysis thread, and the runnable receives only
            // the resulting verdict.
            val verdict = OcrTableLayout.assess(bitmap)
            executor.execute(
                OcrCaptureRunnable(
                    enabled = enabled,
                    bitmap = bitmap,
                    analyzing = analyzing,
                    verdict = verdict,
                    stability = stability,
                    forceRescan = forceRescan,
                    lastCount = lastCount,
                    currentCount = current,
                    jobRef = jobRef,
                    scope = scope,
                    pendingState = pendingState,
                    lastText = lastText,
                    hintText = hintText,
                    rescanState = rescanState,
                    recognitionClient = recognitionClient,
                    format = format,
                    frameCounter = frameCounter,
                    countState = countState,
                    boxState = boxState,
                    sizeState = sizeState,
                )
            )
        } catch (e: Exception) {
            analyzing.set(false)
        }
    }
}
