/*
 * Binds the camera for the pairing scanner as the body of a Compose DisposableEffect. Each invoke
 * builds a CameraPreviewSession with three callbacks: one decodes pairing QR codes from frames,
 * one records a start failure, and one sets up the torch. Results flow back only through the
 * shared MutableState and AtomicBoolean holders passed in, and frame-side writes are posted to the
 * main executor. Disposal clears the active flag before closing the session, so any post still
 * queued from the old session does nothing.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.util.Size
import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.google.zxing.PlanarYUVLuminanceSource
import com.melrorio.xime.camera.CameraPreviewSession
import com.melrorio.xime.clipboard.sync.PairingQrDecoder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 扫码面板的相机绑定：预览尺寸确定后创建 [CameraPreviewSession]，
 * 在分析帧中识别配对二维码，dispose 时停止相机。
 */
class WindowsPairingScannerCameraEffect(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val previewView: PreviewView,
    private val cameraFailed: MutableState<Boolean>,
    private val cameraReady: MutableState<Boolean>,
    private val scanHandled: AtomicBoolean,
    private val pairPayload: MutableState<String?>,
    private val status: MutableState<String>,
    private val torchAvailable: MutableState<Boolean>,
    private val session: MutableState<CameraPreviewSession?>,
    private val torchOn: MutableState<Boolean>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Runs once per rebind. The flags below are local, so each session gets a fresh active and
     * decoding state, while scanHandled is shared across sessions.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // 本次绑定是否仍有效；dispose 之后不再回写状态
        val active = AtomicBoolean(true)
        // 上一帧还在解码时丢弃新帧
        val decoding = AtomicBoolean(false)
        val mainExecutor = context.mainExecutor
        var frameCount = 0L
        // Reset on every rebind so a retry clears the earlier failure, and the panel's test tag
        // drops back to starting until a frame arrives.
        cameraFailed.value = false
        cameraReady.value = false
        val cameraSession =
            CameraPreviewSession(
                context,
                lifecycleOwner,
                previewView,
                Size(1280, 720),
                { source ->
                    // 收到第一帧即视为相机就绪
                    if (frameCount++ == 0L) {
                        mainExecutor.execute { if (active.get()) cameraReady.value = true }
                    }
                    if (active.get() && !scanHandled.get() && decoding.compareAndSet(false, true)) {
                        try {
                            // The crop rectangle (0, 0, width, height) covers the whole frame, and
                            // false leaves the image unmirrored.
                            val luminance = PlanarYUVLuminanceSource(source.bytes, source.width, source.height, 0, 0, source.width, source.height, false)
                            // Any result other than PairingCode, including no code at all, gives
                            // null, so scanning simply continues with later frames.
                            val payload = (PairingQrDecoder.scan(luminance) as? PairingQrDecoder.Result.PairingCode)?.text
                            // `scanHandled` is shared across rebinds, so only the first decoded
                            // payload is published. Once it is set, later sessions stop scanning
                            // frames, unless this session was disposed before its post ran.
                            if (payload != null && scanHandled.compareAndSet(false, true)) {
                                mainExecutor.execute { if (active.get()) pairPayload.value = payload else scanHandled.set(false) }
                            }
                        } finally {
                            // Released in finally so a scan that throws does not block every later
                            // frame.
                            decoding.set(false)
                        }
                    }
                },
                { error ->
                    cameraFailed.value = true
                    status.value = error.message ?: "相机无法启动"
                },
                {
                    // Reads the camera through the shared session state. The torch button appears
                    // only when a flash unit is reported, and a torch left switched on is
                    // re-enabled after rebinding.
                    val available = session.value?.camera?.cameraInfo?.hasFlashUnit() == true
                    torchAvailable.value = available
                    if (available && torchOn.value) session.value?.camera?.cameraControl?.enableTorch(true)
                },
            )
        session.value = cameraSession
        // active goes false first so queued posts are dropped. Clearing session and torchAvailable
        // hides the torch button and makes the panel's torch effect a no-op.
        return scope.onDispose {
            active.set(false)
            cameraSession.close()
            session.value = null
            torchAvailable.value = false
        }
    }
}
