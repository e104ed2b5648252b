/*
 * Supplies the body of a Compose DisposableEffect that starts the OCR camera preview. Each run
 * builds fresh per-run state, an OcrRecognitionClient, an OcrFrameAnalyzer and an
 * OcrPreviewListener. It then opens a CameraPreviewSession with the analyzer as its analysis
 * callback and the listener as its listener. The caller's Compose states are not read here but are
 * handed on to the analyzer and listener. The returned OcrPreviewDisposable gets the active flag,
 * session, snapshot holder, recognizer and scan flag, so they can be reached when Compose disposes
 * the effect.
 */
package com.melrorio.xime.ocr

import android.content.Context
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.melrorio.xime.XimeApplicationCallback
import com.melrorio.xime.camera.CameraPreviewSession
import com.melrorio.xime.service.SentenceEditSession
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal class OcrPreviewEffect(
    private val context: Context,
    private val rotation: AtomicInteger,
    private val owner: LifecycleOwner,
    private val previewView: PreviewView,
    private val analysisRef: AtomicReference<ImageAnalysis?>,
    private val previewRef: AtomicReference<Preview?>,
    private val overlayRef: AtomicReference<OcrOverlayView?>,
    private val scanActive: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val editing: MutableState<Boolean>,
    private val candidatePage: MutableState<CandidatePage>,
    private val sentenceSession: MutableState<SentenceEditSession?>,
    private val pendingRequest: MutableState<Int>,
    private val resultState: MutableState<OcrVisionService.Result?>,
    private val scanStatus: MutableState<String?>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(effect: DisposableEffectScope): DisposableEffectResult {
        // Created for each run and shared by the analyzer and the disposable result, so both see
        // the same flag for this run only.
        val active = AtomicBoolean(true)
        val autoCaptureBusy = AtomicBoolean(false)
        val mainExecutor = context.mainExecutor
        val appContext = context.applicationContext
        // Built from the application context, not the given context, and handed to both the
        // analyzer and the disposable.
        val recognizer = OcrRecognitionClient(appContext)
        val stableFrames = OcrPreviewStability()
        stableFrames.previous = ""
        // Ref boxes are mutable holders, so the analyzer and disposable can share values that
        // change after this method returns.
        val lastAnalyzeTime = Ref.LongRef()
        val rotationSnapshot = Ref.IntRef()
        // Seeded with the rotation when the effect runs; the live AtomicInteger is passed to the
        // analyzer as well.
        rotationSnapshot.element = rotation.get()
        // Left empty here and given to both the analyzer and the disposable, because the session
        // is built only after the analyzer.
        val previewSnapshot = Ref.ObjectRef<CameraPreviewSession>()
        val analyser = OcrFrameAnalyzer(
            rotation = rotation,
            rotationSnapshot = rotationSnapshot,
            active = active,
            lastAnalyzeTime = lastAnalyzeTime,
            autoCaptureBusy = autoCaptureBusy,
            analysisRef = analysisRef,
            mainExecutor = mainExecutor,
            previewRef = previewRef,
            overlayRef = overlayRef,
            scanActive = scanActive,
            stableFrames = stableFrames,
            previewSnapshot = previewSnapshot,
            scope = scope,
            editing = editing,
            candidatePage = candidatePage,
            sentenceSession = sentenceSession,
            recognizer = recognizer,
            pendingRequest = pendingRequest,
            resultState = resultState,
            scanStatus = scanStatus
        )
        val listener = OcrPreviewListener(
            scanActive = scanActive,
            sentenceSession = sentenceSession,
            candidatePage = candidatePage
        )
        val preview = CameraPreviewSession(
            context = context,
            owner = owner,
            previewView = previewView,
            targetResolution = Size(1920, 1080),
            analysisCallback = analyser,
            listener = listener,
            filter = XimeApplicationCallback(16)
        )
        return OcrPreviewDisposable(active, preview, previewSnapshot, recognizer, scanActive)
    }
}
