/*
 * Runs the OCR scanner panel inside the keyboard, reading text either from live camera frames or
 * from a picked gallery image, and hands recognized text to a callback. Compose state drives the
 * UI, and atomic mirrors updated in SideEffect blocks carry the current generation, table format,
 * scan frame and panel size to the camera analysis thread. A capture from the camera only sets a
 * flag; the next analysis frame is cropped to the scan frame and recognized on a coroutine. A
 * gallery capture crops the bitmap using the user's zoom and pan. Both paths check a generation
 * number and the active flag before reporting, so stale results are dropped. cropCameraStrip turns
 * one camera frame into an upright, width-limited bitmap of the scanned region.
 */
package com.melrorio.xime.ocr

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.net.Uri
import android.provider.Settings
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProcessingUtil
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Menu entries in display order for the table-mode selector; a null format means plain-text
 * recognition, and each label is both shown in the menu and compared against the current format to
 * place the check mark.
 */
val OCR_TABLE_CHOICES: List<Pair<OcrTableLayout.Format?, String>> = listOf(
    null to "文字",
    OcrTableLayout.Format.MARKDOWN to "表格 · Markdown",
    OcrTableLayout.Format.CSV to "表格 · CSV",
    OcrTableLayout.Format.SPACES to "表格 · 空格分隔",
)

/**
 * Full-panel OCR scanner: the live camera preview or a picked gallery image under a scan frame,
 * with a floating table-mode selector and a row of back / capture / gallery controls.
 */
@Composable
fun OcrCameraPanel(
    active: Boolean,
    background: Color,
    contentColor: Color,
    accentColor: Color,
    onBack: () -> Unit,
    onResult: (String) -> Unit,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Coroutines launched for earlier compositions read this wrapper, so a result always goes to
    // the latest callback rather than the one captured when recognition started.
    val latestOnResult by rememberUpdatedState(onResult)
    var capturing by remember { mutableStateOf(false) }
    // The initial value is read once, and it is read again whenever active changes, because
    // permission can be granted in system settings while the panel is remembered.
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // Kept as a State object, not only as a delegate, so the live frame analyzer can rewrite the
    // hint directly.
    val hintState = remember { mutableStateOf("将文字对准中间框") }
    var hint by hintState
    var message by remember { mutableStateOf("") }
    var cameraReady by remember { mutableStateOf(false) }
    var recognizing by remember { mutableStateOf(false) }
    // A counter for gallery recognition runs: each gallery capture increments it, and a run whose
    // snapshot no longer matches when it finishes discards its text.
    var generation by remember { mutableIntStateOf(0) }
    // Mirror of [generation] readable from the camera analysis thread.
    val generationRef = remember { AtomicInteger(0) }
    // SideEffect runs after each committed composition, so the analysis thread only ever sees a
    // generation that the UI has actually applied.
    SideEffect { generationRef.set(generation) }
    var panelSize by remember { mutableStateOf(IntSize.Zero) }

    // The image the photo picker returned; while it is present the live preview gives way to it.
    val galleryUri by OcrGallerySelection.uri.collectAsState()
    // Keyed on the URI, so picking a new image resets the bitmap to null until the loader below
    // fills it in.
    var galleryBitmap by remember(galleryUri) { mutableStateOf<Bitmap?>(null) }
    var galleryLoading by remember(galleryUri) { mutableStateOf(false) }
    // Keyed on the image and the panel size, so zoom and pan reset to identity (zoom 1, no offset)
    // whenever either changes.
    var imageTransform by remember(galleryUri, panelSize) { mutableStateOf(OcrImageTransform(1f, 0f, 0f)) }
    var recognitionJob by remember { mutableStateOf<Job?>(null) }
    val latestActive by rememberUpdatedState(active)

    val tableFormat by OcrTableMode.format.collectAsState()
    var tableMenuOpen by remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // Table modes use a taller frame that keeps clear of the selector on top and the controls below.
    val scanFrame: OcrScanFrame = if (tableFormat != null) {
        val panelHeight = panelSize.height
        val topInset = with(density) { 44.dp.toPx() }
        val bottomInset = with(density) { 60.dp.toPx() }
        // Example: a 1000 px panel at density 2.5 gives insets of 110 and 150 px, so the frame
        // runs from 0.11 to 0.85 of the height. On a 200 px panel the raw values 0.55 and 0.25 are
        // clamped to 0.36 and 0.64.
        if (panelHeight > 0) {
            OcrScanFrame(
                0.04f, (topInset / panelHeight).coerceIn(0.02f, 0.36f),
                0.96f, (1f - bottomInset / panelHeight).coerceIn(0.64f, 0.98f),
            )
        } else {
            // Before the first layout the height is 0, so the text frame is used to avoid dividing
            // by zero.
            OcrTableLayout.TEXT
        }
    } else {
        OcrTableLayout.TEXT
    }
    // Snapshots of the current mode and frame for the camera analysis thread.
    val tableFormatRef = remember { AtomicReference<OcrTableLayout.Format?>(null) }
    val scanFrameRef = remember { AtomicReference(OcrTableLayout.TEXT) }
    // Both references are written together after composition, so the analysis thread picks up a
    // changed mode together with its matching frame geometry.
    SideEffect {
        tableFormatRef.set(tableFormat)
        scanFrameRef.set(scanFrame)
    }

    LaunchedEffect(tableFormat) {
        message = ""
    }
    LaunchedEffect(recognizing) {
        if (recognizing) tableMenuOpen = false
    }
    // When the panel is deactivated or the image source changes, any in-flight gallery recognition
    // is cancelled and the busy flags are cleared, so the buttons become usable again.
    LaunchedEffect(active, galleryUri) {
        recognitionJob?.cancel()
        recognitionJob = null
        recognizing = false
        capturing = false
        message = ""
    }
    LaunchedEffect(galleryUri) {
        val uri = galleryUri ?: return@LaunchedEffect
        galleryLoading = true
        message = ""
        // The bitmap is decoded off the main thread; a null result leaves galleryBitmap null,
        // which keeps the capture button disabled.
        val bitmap = withContext(Dispatchers.IO) { OcrGallerySelection.loadBitmap(context, uri) }
        galleryBitmap = bitmap
        galleryLoading = false
        if (bitmap == null) message = "图片读取失败" else hint = "将文字放入中间框"
    }

    val panelSizeRef = remember { AtomicReference(IntSize.Zero) }
    // Live text: the analysis reads the camera frames that are not captures (OcrFrameAnalyzer) and
    // shows their text once it holds still; a long press on the frame asks for a fresh read.
    val liveResult = remember { mutableStateOf("") }
    // These live-text objects are remembered outside the camera binding, so the shown text and the
    // stability tracking survive a rebind when the panel size changes.
    val liveStability = remember { OcrPreviewStability() }
    val liveFrameCounter = remember { AtomicInteger(0) }
    val liveLastCount = remember { Ref.IntRef() }
    val liveRescan = remember { mutableStateOf(false) }
    // A single PreviewView instance is reused across recompositions and rebinds; FILL_CENTER fills
    // the view and crops the preview edges that overflow.
    val previewView = remember {
        PreviewView(context).apply {
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }
    }
    LaunchedEffect(active) {
        hasCameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
    }
    // null until checked; false shows the model download prompt.
    var modelReady by remember { mutableStateOf<Boolean?>(null) }
    // Checked again on every activation; until the check finishes, modelReady stays null and the
    // when below falls through to the camera or gallery branches.
    LaunchedEffect(active) {
        modelReady = withContext(Dispatchers.IO) { OcrEngine.isModelReady(context) }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(background)
            .testTag("ocr-camera-panel"),
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .clipToBounds()
                .onSizeChanged {
                    panelSizeRef.set(it)
                    panelSize = it
                },
        ) {
            when {
                // The prompt's callback marks the model ready, which hides the prompt without
                // checking the model again.
                modelReady == false -> {
                    OcrTableLayout.OcrModelDownloadPrompt(contentColor, accentColor, Modifier.align(Alignment.Center)) {
                        modelReady = true
                    }
                }
                // A picked image can be scanned without camera permission, so this prompt appears
                // only while no gallery image is selected.
                galleryUri == null && (!hasCameraPermission || !active) -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("允许相机后，在键盘内拍照识字", color = contentColor)
                        // NEW_TASK is needed because the settings activity is started from a
                        // context that may not be an Activity.
                        TextButton(onClick = {
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.packageName, null),
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }) { Text("允许相机", color = accentColor) }
                    }
                }
                else -> {
                    if (galleryUri == null) {
                        AndroidView(
                            factory = { previewView },
                            modifier = Modifier.fillMaxSize(),
                        )
                    } else {
                        val pickedBitmap = galleryBitmap
                        val pickedImage = remember(pickedBitmap) { pickedBitmap?.asImageBitmap() }
                        Canvas(
                            Modifier
                                .fillMaxSize()
                                .testTag("ocr-gallery-image")
                                .pointerInput(galleryUri, panelSize, recognizing) {
                                    if (recognizing) return@pointerInput
                                    // Zoom multiplies and pan adds on top of the current
                                    // transform, with no limits. Any error message is cleared
                                    // because the framing has changed.
                                    detectTransformGestures { _, pan, zoom, _ ->
                                        val current = imageTransform
                                        imageTransform = OcrImageTransform(
                                            current.zoom * zoom,
                                            current.panX + pan.x,
                                            current.panY + pan.y,
                                        )
                                        message = ""
                                    }
                                },
                        ) {
                            // Draws nothing while the image is still loading or failed to load.
                            if (pickedBitmap == null || pickedImage == null) return@Canvas
                            val transform = imageTransform
                            // Fit the image into the panel, then apply the user's zoom and pan.
                            val fitScale = min(size.width / pickedBitmap.width, size.height / pickedBitmap.height) *
                                transform.zoom
                            val drawWidth = pickedBitmap.width * fitScale
                            val drawHeight = pickedBitmap.height * fitScale
                            drawImage(
                                image = pickedImage,
                                dstOffset = IntOffset(
                                    ((size.width - drawWidth) / 2f + transform.panX).roundToInt(),
                                    ((size.height - drawHeight) / 2f + transform.panY).roundToInt(),
                                ),
                                dstSize = IntSize(drawWidth.roundToInt(), drawHeight.roundToInt()),
                            )
                        }
                    }

                    // Scan mask: outside the frame dimmed, the frame outlined in the accent colour.
                    val rescanOnHold = if (galleryUri != null) Modifier else Modifier.pointerInput(Unit) {
                        detectTapGestures(onLongPress = {
                            liveStability.markNewRegion()
                            liveRescan.value = true
                            liveFrameCounter.incrementAndGet()
                        })
                    }
                    Canvas(Modifier.fillMaxSize().testTag("ocr-scan-mask").then(rescanOnHold),
                        OcrCameraPanelLambda20(accentColor.value.toLong(), scanFrame, 0))

                    // Live status; table modes reword the framing hint.
                    val liveText = when {
                        // Priority order: busy states first, then any error message, then the
                        // hint. In table mode both the camera hint and the gallery hint are
                        // replaced by one table-framing hint.
                        recognizing -> "正在识别…"
                        galleryLoading -> "正在读取图片…"
                        message.isNotBlank() -> message
                        tableFormat != null -> hint
                            .replace("将文字对准中间框", "将整张表格放进框内")
                            .replace("将文字放入中间框", "将整张表格放进框内")
                        else -> hint
                    }
                    Text(
                        text = liveText,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(horizontal = 48.dp, vertical = 8.dp)
                            .testTag("ocr-live-text"),
                        color = Color.White,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.labelMedium.copy(
                            shadow = Shadow(Color.Black, Offset(0f, 1f), 4f),
                        ),
                    )

                    // The live reading is shown only over the camera preview; gallery results are
                    // delivered through onResult.
                    if (galleryUri == null && liveResult.value.isNotBlank()) {
                        androidx.compose.material3.Text(
                            text = liveResult.value,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(horizontal = 24.dp)
                                .testTag("ocr-recognized-text"),
                            color = Color.White,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                shadow = Shadow(Color.Black, Offset(0f, 1f), 4f),
                            ),
                        )
                    }

                    // Table-mode selector.
                    val chip = Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.45f))
                    Column(modifier = Modifier.align(Alignment.TopStart).padding(start = 6.dp, top = 6.dp)) {
                        Text(
                            text = if (tableFormat == null) "文字" else "表格",
                            modifier = chip
                                .clickable(enabled = !recognizing && !capturing) { tableMenuOpen = !tableMenuOpen }
                                .padding(horizontal = 8.dp, vertical = 5.dp)
                                .testTag("ocr-table-mode"),
                            color = Color.White,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        if (tableMenuOpen) {
                            Column(
                                modifier = Modifier
                                    .padding(top = 4.dp)
                                    .then(chip)
                                    .padding(vertical = 2.dp)
                                    .testTag("ocr-table-menu"),
                            ) {
                                for ((format, label) in OCR_TABLE_CHOICES) {
                                    Row(
                                        modifier = Modifier
                                            .clickable {
                                                // Writes to the shared OcrTableMode holder; the new
                                                // format comes back through the collectAsState
                                                // above, which also clears any message.
                                                OcrTableMode.set(format)
                                                tableMenuOpen = false
                                            }
                                            .padding(horizontal = 10.dp, vertical = 7.dp),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Icon(
                                            imageVector = Icons.Filled.Check,
                                            contentDescription = null,
                                            modifier = Modifier.size(14.dp),
                                            tint = if (format == tableFormat) Color.White else Color.Transparent,
                                        )
                                        Spacer(Modifier.width(6.dp))
                                        Text(label, color = Color.White, style = MaterialTheme.typography.labelMedium)
                                    }
                                }
                            }
                        }
                    }

                    if (galleryUri != null) {
                        // Clearing the shared selection makes galleryUri null, which brings back
                        // the camera preview and its binding and resets the hint to the camera
                        // wording.
                        IconButton(
                            onClick = {
                                OcrGallerySelection.clear()
                                message = ""
                                hint = "将文字对准中间框"
                            },
                            modifier = Modifier.align(Alignment.TopEnd).testTag("ocr-return-camera"),
                            enabled = !recognizing,
                        ) {
                            Icon(Icons.Filled.Close, contentDescription = "返回相机", tint = Color.White)
                        }
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 4.dp)
                .height(48.dp)
                .testTag("ocr-floating-controls"),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(
                onClick = { onBack() },
                colors = ButtonDefaults.textButtonColors(
                    containerColor = background.copy(alpha = 0.65f),
                    contentColor = contentColor,
                ),
            ) { Text("返回") }
            // In camera mode, capture needs permission and a bound camera. In gallery mode it
            // needs a decoded bitmap and no load in progress. Both need a measured panel and no
            // pending work.
            val canCapture = !recognizing && !capturing && active &&
                panelSize.width > 0 && panelSize.height > 0 &&
                if (galleryUri == null) hasCameraPermission && cameraReady
                else galleryBitmap != null && !galleryLoading
            FilledTonalButton(
                onClick = {
                    if (galleryUri == null) {
                        // The camera analyser picks up the next frame while this is set.
                        message = ""
                        // Setting this flag makes the analyzer crop the next frame instead of
                        // passing it to the live text reader.
                        capturing = true
                    } else {
                        val source = galleryBitmap
                        if (source != null) {
                            // Incrementing first makes any earlier gallery run stale. The
                            // transform, size, frame and format are taken as snapshots, so later
                            // gestures or mode changes do not affect this run.
                            generation++
                            val run = generation
                            val transform = imageTransform
                            val viewSize = panelSize
                            val frame = scanFrame
                            val format = tableFormat
                            recognizing = true
                            message = ""
                            recognitionJob = scope.launch {
                                // A CancellationException is rethrown so that cancellation still
                                // ends the coroutine; any other failure becomes null and is
                                // reported as no text detected.
                                val text = try {
                                    withContext(Dispatchers.Default) {
                                        val strip = OcrTableLayout.cropGallery(source, viewSize, transform, frame)
                                        OcrEngine.recognize(context, strip, format)
                                    }
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: Exception) {
                                    null
                                }
                                recognizing = false
                                // The busy flag is cleared before the staleness check, but text
                                // from an outdated run, or one that finished after the panel was
                                // deactivated, is never delivered.
                                if (run != generation || !latestActive) return@launch
                                if (text.isNullOrBlank()) message = "未检测到文字" else latestOnResult(text)
                            }
                        }
                    }
                },
                modifier = Modifier.testTag("ocr-capture"),
                enabled = canCapture,
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = accentColor.copy(alpha = 0.9f),
                    contentColor = background,
                ),
            ) {
                Text(if (galleryUri == null) "拍照" else "识别")
            }
            TextButton(
                onClick = { OcrGallerySelection.launchPicker(context) },
                modifier = Modifier.testTag("ocr-gallery"),
                enabled = !recognizing && !galleryLoading,
                colors = ButtonDefaults.textButtonColors(
                    containerColor = background.copy(alpha = 0.65f),
                    contentColor = contentColor,
                ),
            ) {
                Text("相册")
            }
        }
    }

    // Bind preview and analysis only while the live camera is showing.
    if (galleryUri == null && hasCameraPermission && active && panelSize.width > 0 && panelSize.height > 0) {
        DisposableEffect(lifecycleOwner, previewView, panelSize) {
            // One thread per binding handles analysis frames one at a time; it is shut down on
            // dispose.
            val analysisExecutor = Executors.newSingleThreadExecutor()
            val liveEnabled = AtomicBoolean(true)
            val liveJob = Ref.ObjectRef<Job?>()
            val liveClient = OcrRecognitionClient(context.applicationContext)
            // Most of the analyzer's state is shared with the panel (counters, stability, hint,
            // result, rescan flag), so live text keeps working across rebinds. The pending, count
            // and box states are created fresh for each binding.
            val liveAnalyzer = OcrFrameAnalyzer(
                frameCounter = liveFrameCounter,
                lastCount = liveLastCount,
                enabled = liveEnabled,
                lastTime = Ref.LongRef(),
                analyzing = AtomicBoolean(false),
                formatRef = tableFormatRef,
                executor = ContextCompat.getMainExecutor(context),
                sizeRef = panelSizeRef,
                scanFrameRef = scanFrameRef,
                pendingState = mutableStateOf(false),
                stability = liveStability,
                jobRef = liveJob,
                scope = scope,
                lastText = liveResult,
                hintText = hintState,
                rescanState = liveRescan,
                recognitionClient = liveClient,
                countState = mutableStateOf(0),
                boxState = mutableStateOf(null),
                sizeState = mutableStateOf(panelSize),
            )
            val providerFuture = ProcessCameraProvider.getInstance(context)
            var cameraProvider: ProcessCameraProvider? = null
            var disposed = false
            // The listener runs on the main executor. The disposed flag stops a provider that
            // becomes ready after disposal from binding the camera again.
            providerFuture.addListener({
                if (disposed) return@addListener
                val provider = providerFuture.get()
                cameraProvider = provider
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(previewView.surfaceProvider)
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                analysis.setAnalyzer(analysisExecutor) { proxy ->
                    // Every frame is closed, including the ones that are not used.
                    val strip = try {
                        // While capturing is set, frames are cropped instead of read for live
                        // text. A failed crop yields null, and the next frame is tried while the
                        // flag stays set.
                        if (capturing) cropCameraStrip(proxy, panelSizeRef.get(), scanFrameRef.get()) else {
                            liveAnalyzer(proxy)
                            null
                        }
                    } catch (e: Exception) {
                        null
                    } finally {
                        // The proxy is closed in finally before recognition starts, which releases
                        // the camera buffer at once; the strip is a separate bitmap.
                        proxy.close()
                    }
                    if (strip == null) return@setAnalyzer
                    // The generation and format are read on the analysis thread when the frame is
                    // taken, and checked again on the main thread.
                    val run = generationRef.get()
                    val format = tableFormatRef.get()
                    scope.launch {
                        // Several frames can produce strips before the main thread clears
                        // capturing. Only the first one found with the flag still set and a
                        // matching generation is recognized; the others are recycled.
                        if (!capturing || run != generationRef.get()) {
                            strip.recycle()
                            return@launch
                        }
                        capturing = false
                        recognizing = true
                        val text = try {
                            withContext(Dispatchers.Default) { OcrEngine.recognize(context, strip, format) }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            null
                        } finally {
                            // The strip is recycled whether recognition succeeds, fails or is
                            // cancelled.
                            strip.recycle()
                        }
                        recognizing = false
                        if (run != generationRef.get() || !latestActive) return@launch
                        if (text.isNullOrBlank()) message = "未检测到文字" else latestOnResult(text)
                    }
                }
                try {
                    // Unbinding first removes use cases left from an earlier binding before the
                    // preview and analysis are bound to the back camera.
                    provider.unbindAll()
                    provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    cameraReady = true
                } catch (e: Exception) {
                    // If binding fails, capture stays disabled because canCapture needs
                    // cameraReady.
                    cameraReady = false
                }
            }, ContextCompat.getMainExecutor(context))
            onDispose {
                // Order matters here: live reading is stopped and its job and client are released
                // before the camera is unbound and the executor is shut down.
                disposed = true
                cameraReady = false
                liveEnabled.set(false)
                liveJob.element?.cancel()
                liveClient.close()
                cameraProvider?.unbindAll()
                analysisExecutor.shutdown()
            }
        }
    }
}

/**
 * Converts a camera frame to an upright bitmap and cuts out the part under [frame], as seen in a
 * view of [viewSize]. The strip is scaled down to at most [CAMERA_STRIP_MAX_WIDTH] pixels wide.
 */
fun cropCameraStrip(proxy: ImageProxy, viewSize: IntSize, frame: OcrScanFrame): Bitmap? {
    // Each supported format is turned into an ARGB bitmap of the full buffer; the crop rect and
    // rotation are applied afterwards.
    val bitmap = when (proxy.format) {
        ImageFormat.YUV_420_888 -> ImageProcessingUtil.convertYUVToBitmap(proxy)
        PixelFormat.RGBA_8888 -> {
            val bm = Bitmap.createBitmap(proxy.width, proxy.height, Bitmap.Config.ARGB_8888)
            val buffer = proxy.planes[0].buffer
            buffer.rewind()
            // The row stride is passed so that padded rows in the plane are copied correctly.
            ImageProcessingUtil.copyByteBufferToBitmap(
                bm, buffer, proxy.planes[0].rowStride,
            )
            bm
        }
        ImageFormat.JPEG,
        ImageFormat.JPEG_R -> {
            val buffer = proxy.planes[0].buffer
            // The whole buffer capacity is decoded as one JPEG byte array; a failed decode returns
            // null and no strip is made.
            val bytes = ByteArray(buffer.capacity())
            buffer.rewind()
            buffer.get(bytes)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)
            if (bitmap == null) {
                println("Decode jpeg byte array failed")
                return null
            }
            bitmap
        }
        else -> throw IllegalArgumentException(
            "Incorrect image format of the input image proxy: ${proxy.format}, " +
                "only ImageFormat.YUV_420_888 and PixelFormat.RGBA_8888 are supported",
        )
    }

    val cropRect = proxy.cropRect
    // Rotating by rotationDegrees makes the bitmap upright, so the crop below is done in the same
    // orientation as the view.
    val imageMatrix = Matrix().apply {
        postRotate(proxy.imageInfo.rotationDegrees.toFloat())
    }

    // Apply the proxy's crop rect and rotate the frame upright.
    val rotated = Bitmap.createBitmap(
        bitmap,
        cropRect.left, cropRect.top, cropRect.width(), cropRect.height(),
        imageMatrix, true,
    )
    // Bitmap.createBitmap may return its source unchanged, so the source is recycled only when a
    // new bitmap was made. The same identity checks are used below.
    if (rotated !== bitmap) bitmap.recycle()
    try {
        // The crop rectangle is computed from the upright frame size, the view size and the scan
        // frame.
        val crop = OcrTableLayout.crop(rotated.width, rotated.height, viewSize.width, viewSize.height, frame)
        val bitmap2 = Bitmap.createBitmap(rotated, crop.left, crop.top, crop.width, crop.height)
        if (bitmap2.width <= CAMERA_STRIP_MAX_WIDTH) {
            // A copy is returned because the finally block recycles rotated, which may be the same
            // object as bitmap2.
            val result = bitmap2.copy(Bitmap.Config.ARGB_8888, false)
            if (bitmap2 !== rotated) bitmap2.recycle()
            return result
        }

        // Example: a 3200×800 strip becomes 1600×400. A very wide, thin strip whose height rounds
        // to 0 is kept at 1 pixel.
        val scaledHeight = (bitmap2.height * CAMERA_STRIP_MAX_WIDTH.toFloat() / bitmap2.width).toInt()
        val scaleBitmap = Bitmap.createScaledBitmap(
            bitmap2,
            CAMERA_STRIP_MAX_WIDTH,
            scaledHeight.coerceAtLeast(1),
            true,
        )
        if (bitmap2 !== rotated) bitmap2.recycle()
        return scaleBitmap
    } finally {
        rotated.recycle()
    }
}

/**
 * Upper bound on the width of a camera strip sent to recognition, in pixels; wider strips are
 * scaled down keeping their aspect ratio.
 */
private const val CAMERA_STRIP_MAX_WIDTH = 1_600
