/*
 * Shows a full-width dialog that reads a pairing QR code from the live camera or from a picked
 * gallery image and passes the decoded text to onResult. Both sources share one AtomicBoolean, so
 * only the first payload gets through. The payload is stored in state that a LaunchedEffect
 * watches. The states and launchers built here are handed to WindowsPairingScannerPanel, which
 * draws the dialog.
 */
package com.melrorio.xime.ui.settings

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 扫码配对对话框：相机预览或相册图片里识别出的配对二维码交给 [onResult]（只交一次），
 * [onDismiss] 关闭对话框（“重选剪贴板服务”也走这里）。
 */
@Composable
fun PluginEntries.WindowsPairingScanner(onDismiss: () -> Unit, onResult: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val status = remember { mutableStateOf("对准电脑上显示的配对二维码") }
    val decodingImage = remember { mutableStateOf(false) }
    // Whichever source decodes first wins this flag with compareAndSet, so a later payload is
    // dropped even if the camera and gallery finish close together.
    val scanHandled = remember { AtomicBoolean(false) }
    val pairPayload = remember { mutableStateOf<String?>(null) }
    val cameraGranted = remember {
        mutableStateOf(context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
    }
    val cameraRestartKey = remember { mutableIntStateOf(0) }
    val cameraFailed = remember { mutableStateOf(false) }
    val torchAvailable = remember { mutableStateOf(false) }
    val torchOn = remember { mutableStateOf(false) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        cameraGranted.value = it
    }
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // A null uri, as when the picker is cancelled, returns before this point, so no decoding
        // starts.
        scope.launch {
            decodingImage.value = true
            // Decoding runs on the IO dispatcher, and decodingImage stays true for that time so
            // the panel can show it.
            val payload = withContext(Dispatchers.IO) { WindowsPairingScannerGalleryResult(context, uri)(this) }
            decodingImage.value = false
            // A miss only changes the status text, and the dialog stays open for another try.
            if (payload == null) status.value = "图片里没有找到配对二维码"
            else if (scanHandled.compareAndSet(false, true)) pairPayload.value = payload
        }
    }
    // Keyed on the payload, so onResult runs once when it turns non-null and not again on later
    // recompositions.
    LaunchedEffect(pairPayload.value) { pairPayload.value?.let(onResult) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        WindowsPairingScannerPanel(
            decodingImage, status, lifecycleOwner, context, scanHandled, pairPayload, cameraGranted, cameraRestartKey,
            cameraFailed, torchAvailable, torchOn, permissionLauncher, galleryLauncher, onDismiss,
        )()
    }
}
