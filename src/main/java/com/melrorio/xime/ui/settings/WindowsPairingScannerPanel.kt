/*
 * Draws the pairing scanner dialog body from state that callers own and pass in. The column holds
 * a title, a status line, a preview box that takes the remaining height, and a button row. The box
 * has three cases. With permission granted and no gallery decode running, it shows the live
 * preview and viewfinder and binds the camera through WindowsPairingScannerCameraEffect. Without
 * permission, it shows a request prompt. During a gallery decode, it shows a spinner. Camera
 * binding waits until the PreviewView has a non-zero size. Retry and the torch work through
 * cameraRestartKey and torchOn.
 */
package com.melrorio.xime.ui.settings

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import com.melrorio.xime.camera.CameraPreviewSession
import com.melrorio.xime.ui.i18n.Text
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 扫码主面板：引导文案 → 相机预览（权限允许后）→ 底部按钮。
 */
class WindowsPairingScannerPanel(
    private val decodingImage: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val lifecycleOwner: LifecycleOwner,
    private val context: Context,
    private val scanHandled: AtomicBoolean,
    private val pairPayload: MutableState<String?>,
    private val cameraGranted: MutableState<Boolean>,
    private val cameraRestartKey: MutableIntState,
    private val cameraFailed: MutableState<Boolean>,
    private val torchAvailable: MutableState<Boolean>,
    private val torchOn: MutableState<Boolean>,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val onReselectClipboard: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The width is capped at 640dp, then 94% of that capped maximum is taken. A 400dp-wide
        // screen gives 376dp, and a 1000dp screen gives 640 × 0.94 = 601.6dp.
        Surface(
            modifier =
                Modifier
                    .widthIn(max = 640.dp)
                    .fillMaxWidth(0.94f)
                    .fillMaxHeight(0.85f)
                    .testTag("pairing-scanner"),
            shape = MaterialTheme.shapes.large,
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("扫码连接电脑", style = MaterialTheme.typography.titleLarge)
                // A gallery decode overrides the status text. Otherwise the status shows whatever
                // the camera error callback or other callers last wrote.
                Text(
                    if (decodingImage.value) "正在识别图片…" else status.value,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // 相机预览区：占剩余空间
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .clipToBounds(),
                ) {
                    // When decodingImage turns true, this branch leaves composition. Its
                    // remembered PreviewView and state are dropped, and the DisposableEffect
                    // disposes, which closes the camera. When the decode ends, a new view is built
                    // and bound again.
                    if (cameraGranted.value && !decodingImage.value) {
                        // remember keeps one PreviewView across recompositions, so the AndroidView
                        // factory and the effect keys stay stable. COMPATIBLE renders through a
                        // TextureView, and FILL_CENTER crops the feed to fill the box, which
                        // clipToBounds keeps inside.
                        val previewView =
                            remember {
                                PreviewView(context).apply {
                                    implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                                    scaleType = PreviewView.ScaleType.FILL_CENTER
                                }
                            }
                        // Starts at IntSize.Zero, so no camera is bound until the first layout
                        // reports a real size.
                        val viewfinderSize = remember { mutableStateOf(IntSize.Zero) }
                        // Written by the camera effect when it binds and cleared to null on
                        // dispose. The torch LaunchedEffect below reads it.
                        val cameraSession = remember { mutableStateOf<CameraPreviewSession?>(null) }
                        // Set by the effect on the first analysed frame. It only switches the
                        // viewfinder's test tag.
                        val cameraReady = remember { mutableStateOf(false) }
                        // Read here because the Canvas draw lambda is not composable and cannot
                        // read MaterialTheme.
                        val primary = MaterialTheme.colorScheme.primary

                        AndroidView(
                            factory = { previewView },
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .onSizeChanged { viewfinderSize.value = it },
                        )

                        // 取景框
                        Canvas(
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    .testTag(if (cameraReady.value) "pairing-camera-ready" else "pairing-camera-starting"),
                        ) {
                            // The square's side is 60% of the shorter side, centred in the box. A
                            // 1000x600 box gives a side of 360 with its top-left corner at (320,
                            // 120).
                            val side = size.minDimension * 0.6f
                            drawRect(
                                color = primary,
                                topLeft = Offset((size.width - side) / 2f, (size.height - side) / 2f),
                                size = Size(side, side),
                                style = Stroke(width = 2.dp.toPx()),
                            )
                        }

                        Text(
                            "靠近二维码 · 点画面对焦",
                            modifier =
                                Modifier
                                    .align(Alignment.BottomCenter)
                                    .padding(8.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.labelMedium,
                        )

                        // 预览有了尺寸后才绑定相机；尺寸或重试序号变化时重新绑定
                        if (viewfinderSize.value.width > 0 && viewfinderSize.value.height > 0) {
                            // A change to any key disposes the running effect, which closes its
                            // session, and invokes it again. Size changes and the retry counter
                            // therefore rebind the camera. The effect object is remembered and
                            // reused, and each invoke creates a fresh session.
                            DisposableEffect(
                                lifecycleOwner,
                                previewView,
                                viewfinderSize.value,
                                cameraRestartKey.intValue,
                                effect =
                                    remember(context, lifecycleOwner, previewView, scanHandled, pairPayload) {
                                        WindowsPairingScannerCameraEffect(
                                            context,
                                            lifecycleOwner,
                                            previewView,
                                            cameraFailed,
                                            cameraReady,
                                            scanHandled,
                                            pairPayload,
                                            status,
                                            torchAvailable,
                                            cameraSession,
                                            torchOn,
                                        )
                                    },
                            )
                        }

                        // Reruns when the toggle flips or a new session appears, and does nothing
                        // while the session is null. Together with the effect's setup callback,
                        // this applies the torch state both after toggling and after a rebind.
                        LaunchedEffect(torchOn.value, cameraSession.value) {
                            cameraSession.value?.camera?.cameraControl?.enableTorch(torchOn.value)
                        }
                    } else if (!cameraGranted.value) {
                        // Tapping requests CAMERA through permissionLauncher. Once cameraGranted
                        // becomes true, this box switches to the preview branch.
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text("扫码需要相机权限")
                            TextButton(onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) }) {
                                Text("授权相机权限")
                            }
                        }
                    } else {
                        // The only remaining case: permission is granted but a gallery image is
                        // being decoded, so the preview has been disposed.
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    TextButton(
                        onClick = { galleryLauncher.launch("image/*") },
                        enabled = !decodingImage.value,
                    ) {
                        Text("从相册选择")
                    }
                    // Retry takes the torch button's place after a failure. The torch button shows
                    // only when the bound camera reports a flash unit.
                    if (cameraFailed.value) {
                        // Incrementing the counter changes a DisposableEffect key, which rebinds
                        // the camera. The new invoke then resets cameraFailed to false.
                        TextButton(onClick = { cameraRestartKey.intValue++ }) { Text("重试") }
                    } else if (torchAvailable.value) {
                        TextButton(onClick = { torchOn.value = !torchOn.value }) {
                            Text(if (torchOn.value) "关闭手电筒" else "打开手电筒")
                        }
                    }
                    // Leaves scanning through the callback supplied by the caller.
                    TextButton(onClick = onReselectClipboard) {
                        Text("重选剪贴板服务")
                    }
                }
            }
        }
    }
}
