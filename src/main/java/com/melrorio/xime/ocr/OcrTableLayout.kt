/*
 * Maps the on-screen scan frame to pixel crops of camera frames and gallery images, rates whether
 * a frame has enough brightness and contrast to recognize, and groups recognized text boxes into
 * lines and reading rows. The bitmap overload of assess downsamples and passes packed pixels to
 * the array overload, which builds a luma histogram and counts edges. crop assumes a centered fill
 * preview, while cropGallery inverts the fit, zoom and pan used to draw a gallery image. Two
 * composables show the model download prompt, which calls onReady once nothing is missing, and the
 * editor for the recognized text.
 */
package com.melrorio.xime.ocr

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.QuickSendFormArea
import com.melrorio.xime.ui.settings.formatModelMegabytes
import java.io.File
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * 拍照识别的几何与画面分析：取景框裁剪、画面质量判定、文字行分组，
 * 以及模型下载提示和识别结果编辑界面。
 */
object OcrTableLayout {

    /** 表格识别结果的写法。 */
    enum class Format { MARKDOWN, CSV, SPACES }

    /** 取景框在预览中的相对位置。 */
    val TEXT = OcrScanFrame(0.05f, 0.36f, 0.95f, 0.64f)

    /** One recognized text block. */
    data class Box(
        val x1: Float,
        val y1: Float,
        val x2: Float,
        val y2: Float,
        val text: String,
    ) {
        // Coordinates are used as given. height() is only positive when y2 exceeds y1, and it
        // feeds both medianHeight and row grouping.
        fun centerY(): Double = (y1 + y2) / 2.0
        fun height(): Double = (y2 - y1).toDouble()
        fun center(): Double = (x1 + x2) / 2.0
    }

    /** 缺少识别模型或识别引擎时提示下载，并显示下载进度或错误。 */
    @Composable
    fun OcrModelDownloadPrompt(
        textColor: Color,
        accentColor: Color,
        modifier: Modifier,
        onReady: () -> Unit,
    ) {
        val context = LocalContext.current
        val states by ModelManager.downloadStates.collectAsState()
        val revision by ModelManager.installedRevision.collectAsState()
        // This is recomputed only when installedRevision changes, so a finished install refreshes
        // the list. The model counts as present if ModelManager has it, if an extracted copy
        // exists or if it is bundled. The engine counts as present if libopencv_java4.so is in the
        // native library directory or OcrEngine reports a download. Ids that ModelManager does not
        // know are dropped.
        val missing = remember(revision) {
            val modelDir = if (ModelManager.isModelDownloaded(context, "ocr-ppocr-v5")) {
                ModelManager.getModel("ocr-ppocr-v5")?.let { ModelManager.getModelStorageDir(context, it) }
            } else {
                null
            }
            val modelId = if (modelDir != null || OcrModelFiles.extractedDir(context) != null ||
                OcrModelFiles.bundled(context)
            ) null else "ocr-ppocr-v5"
            val nativeDir = context.applicationInfo.nativeLibraryDir
            val engineId = if (nativeDir != null && File(nativeDir, "libopencv_java4.so").isFile ||
                OcrEngine.downloaded(context) != null
            ) null else "ocr-engine"
            listOfNotNull(modelId, engineId).mapNotNull { ModelManager.getModel(it) }
        }
        // Only the first missing entry in each state is shown, and the model id is listed before
        // the engine id, so the model's state is shown ahead of the engine's.
        val downloading = missing.mapNotNull { states[it.id] as? ModelDownloadState.Downloading }.firstOrNull()
        val error = missing.mapNotNull { states[it.id] as? ModelDownloadState.Error }.firstOrNull()
        // 待下载总大小：有压缩包时按版本标注的 MB 数估算，否则累加各文件字节数。
        var totalBytes = 0L
        for (info in missing) {
            val version = info.resolvedVersion()
            totalBytes += if (version == null) {
                0L
            } else {
                // A size such as "12.5 MB" parses to 12.5 × 1024 × 1024 = 13107200 bytes. If the
                // text has another form, the per-file sizes are summed instead, and an entry with
                // no resolved version adds nothing.
                val megabytes = if (version.archiveUrl != null) {
                    version.size.substringBefore(" MB").trim().toDoubleOrNull()
                } else {
                    null
                }
                if (megabytes != null) {
                    (megabytes * 1024.0 * 1024.0).toLong()
                } else {
                    var bytes = 0L
                    for (file in version.files) bytes += file.sizeBytes
                    bytes
                }
            }
        }
        val sizeText = formatModelMegabytes(totalBytes)
        // This is keyed on the missing list, so onReady fires when the list turns empty after a
        // revision change. It also fires on first composition if nothing was missing.
        LaunchedEffect(missing) {
            if (missing.isEmpty()) onReady()
        }
        Column(
            modifier = modifier.padding(horizontal = 24.dp).testTag("ocr-model-download"),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A percentage appears only once progress is above zero. An error message is shown
            // only when nothing is downloading.
            val message = when {
                downloading != null -> {
                    val progress = downloading.progress
                    if (progress > 0f) {
                        "\u6b63\u5728\u4e0b\u8f7d\u62cd\u7167\u8bc6\u522b\u6a21\u578b ${(progress * 100f).toInt()}%\u2026"
                    } else {
                        "\u6b63\u5728\u4e0b\u8f7d\u62cd\u7167\u8bc6\u522b\u6a21\u578b\u2026"
                    }
                }
                error != null -> "\u4e0b\u8f7d\u5931\u8d25\uff1a" + error.message
                else -> "\u62cd\u7167\u8bc6\u522b\u8981\u5148\u4e0b\u8f7d\u8bc6\u522b\u6a21\u578b\uff08\u7ea6 " + sizeText +
                    "\uff09\uff0c\u4e0b\u8f7d\u4e00\u6b21\u4ee5\u540e\u4e0d\u8054\u7f51\u4e5f\u80fd\u7528\u3002"
            }
            Text(
                message,
                color = textColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
            // The button is absent while any missing entry is downloading. Otherwise one tap
            // requests every missing entry, and the same button retries after an error.
            if (downloading == null && missing.isNotEmpty()) {
                TextButton(onClick = { missing.forEach { ModelManager.download(context, it) } }) {
                    Text(if (error != null) "重新下载" else "下载", color = accentColor)
                }
            }
        }
    }

    /** 识别结果的编辑区。 */
    @Composable
    fun OcrReviewEditor(
        text: String,
        textColor: Color,
        hintColor: Color,
        accentColor: Color,
        onTextChange: (String) -> Unit,
        onSubmit: (String) -> Unit,
        onCancel: () -> Unit,
        onConfirm: () -> Unit,
    ) {
        // The Boolean given to onSend is ignored, so each send reaches onSubmit with only the
        // text. Focus changes are dropped and no trailing content is shown.
        QuickSendFormArea(
            Color.Transparent,
            textColor,
            accentColor,
            true,
            text,
            hintColor = hintColor,
            onSend = { value: String, _: Boolean -> onSubmit(value) },
            onCancel = onCancel,
            onTextChange = onTextChange,
            onFocusChanged = {},
            trailingContent = null,
            onConfirm = onConfirm,
        )
    }

    /** 按亮度直方图和相邻像素的边缘数判定画面是否适合识别。 */
    fun assess(width: Int, height: Int, pixels: IntArray): OcrFrameQuality.Verdict {
        // Pixels are row-major packed ints with exactly width × height entries; red, green and
        // blue are read from bits 16, 8 and 0.
        require(width > 0 && height > 0 && pixels.size == width * height)
        val histogram = IntArray(256)
        val luma = IntArray(pixels.size)
        for (i in pixels.indices) {
            val p = pixels[i]
            // The weights 77, 150 and 29 sum to 256, so the shift keeps luma in 0..255 and it
            // indexes the histogram directly; pure white gives 255 × 256 >> 8 = 255.
            val y = ((p shr 16 and 0xff) * 77 + (p shr 8 and 0xff) * 150 + (p and 0xff) * 29) shr 8
            histogram[y]++
            luma[i] = y
        }

        // 累计像素数首次达到给定比例时的亮度值。
        fun percentile(fraction: Float): Int {
            // At least one pixel is always targeted. For 10,000 pixels, 0.002 targets 20 and 0.998
            // targets 9,980. The bins sum to pixels.size, so first always finds a bin.
            val target = max(1, (pixels.size * fraction).toInt())
            var seen = 0
            return histogram.indices.first { index ->
                seen += histogram[index]
                seen >= target
            }
        }

        // Near-extreme percentiles ignore a few outlier pixels. A bright end below 40 means DARK,
        // and a spread under 24 levels means LOW_DETAIL without counting edges.
        val low = percentile(0.002f)
        val high = percentile(0.998f)
        if (high < 40) return OcrFrameQuality.Verdict.DARK
        if (high - low >= 24) {
            // A pixel is an edge if it differs by 20 or more from its left or upper neighbour, so
            // the first row and column are skipped. READY needs edges on at least 0.3% of pixels;
            // for example, a 480×240 frame needs 346 edges (345.6 rounded up).
            var edges = 0
            for (y in 1 until height) {
                for (x in 1 until width) {
                    val i = y * width + x
                    if (abs(luma[i] - luma[i - 1]) >= 20 || abs(luma[i] - luma[i - width]) >= 20) {
                        edges++
                    }
                }
            }
            if (!(edges < pixels.size * 0.003f)) return OcrFrameQuality.Verdict.READY
        }
        return OcrFrameQuality.Verdict.LOW_DETAIL
    }

    /**
     * 相册图片在取景框内的部分：图片先等比适配面板 [viewSize]，再按 [transform] 缩放、平移显示，
     * 与面板绘制图片时一致。
     */
    fun cropGallery(source: Bitmap, viewSize: IntSize, transform: OcrImageTransform, frame: OcrScanFrame): Bitmap {
        val vw = viewSize.width.toFloat()
        val vh = viewSize.height.toFloat()
        // The fit scale is multiplied by zoom, the image is centered in the panel and then shifted
        // by pan, and the frame edges are mapped back through this to source pixels. For a
        // 1000×500 image in a 500×500 panel with zoom 1 and no pan, scale is 0.5 and top is 125,
        // so TEXT spans x 50..950 and y 110..390.
        val scale = min(vw / source.width, vh / source.height) * transform.zoom
        val left = (vw - source.width * scale) / 2f + transform.panX
        val top = (vh - source.height * scale) / 2f + transform.panY
        // Clamping keeps the crop inside the bitmap and at least one pixel wide and tall, even
        // when the frame falls partly or wholly outside the image.
        val x1 = ((frame.left * vw - left) / scale).roundToInt().coerceIn(0, source.width - 1)
        val y1 = ((frame.top * vh - top) / scale).roundToInt().coerceIn(0, source.height - 1)
        val x2 = ((frame.right * vw - left) / scale).roundToInt().coerceIn(x1 + 1, source.width)
        val y2 = ((frame.bottom * vh - top) / scale).roundToInt().coerceIn(y1 + 1, source.height)
        return Bitmap.createBitmap(source, x1, y1, x2 - x1, y2 - y1)
    }

    /** 把预览中（居中铺满）的取景框换算成图像上的裁剪区域。 */
    fun crop(imageWidth: Int, imageHeight: Int, viewWidth: Int, viewHeight: Int, frame: OcrScanFrame): OcrCrop {
        require(imageWidth > 0 && imageHeight > 0 && viewWidth > 0 && viewHeight > 0)
        val vw = viewWidth.toFloat()
        val iw = imageWidth.toFloat()
        val vh = viewHeight.toFloat()
        val ih = imageHeight.toFloat()
        // max gives fill scaling, and the overflow is split evenly on both sides as offsets. For a
        // 1000×1000 image in a 500×1000 view, scale is 1 and offsetX is 250, so TEXT maps to left
        // 275, top 360, width 450 and height 280.
        val scale = max(vw / iw, vh / ih)
        val offsetX = (iw * scale - vw) / 2f
        val offsetY = (ih * scale - vh) / 2f
        val left = ((frame.left * vw + offsetX) / scale).roundToInt().coerceIn(0, imageWidth - 1)
        val top = ((frame.top * vh + offsetY) / scale).roundToInt().coerceIn(0, imageHeight - 1)
        val right = ((vw * frame.right + offsetX) / scale).roundToInt().coerceIn(left + 1, imageWidth)
        val bottom = ((vh * frame.bottom + offsetY) / scale).roundToInt().coerceIn(top + 1, imageHeight)
        return OcrCrop(left, top, right - left, bottom - top)
    }

    /**
     * 投影中不低于峰值一半（且不低于 [minCount]）的连续段视为一条线，
     * 起点与上一段终点相距小于 [mergeGap] 的段合并；返回各段中点。
     */
    fun lines(profile: IntArray, minCount: Int, mergeGap: Double): DoubleArray {
        // If the peak is below minCount, or is zero, there are no lines. The threshold is half the
        // peak rounded up, raised to minCount.
        var peak = 0
        for (value in profile) peak = max(peak, value)
        if (peak < max(1, minCount)) return DoubleArray(0)
        val threshold = max(minCount, (peak + 1) / 2)
        val runs = ArrayList<DoubleArray>()
        var i = 0
        // Each run is scanned to its end and i jumps past it. For the profile 0,3,5,4,0,0,6,5,0
        // with minCount 2, the threshold is 3 and the runs are 1..3 and 6..7. With mergeGap 3 the
        // gap 6 − 3 is not smaller, so the centers are 2.0 and 6.5. With mergeGap 4 the runs merge
        // into 1..7, giving one center at 4.0.
        while (i < profile.size) {
            if (profile[i] >= threshold) {
                var end = i
                while (end + 1 < profile.size && profile[end + 1] >= threshold) end++
                val last = runs.lastOrNull()
                if (last != null && i - last[1] < mergeGap) {
                    last[1] = end.toDouble()
                } else {
                    runs.add(doubleArrayOf(i.toDouble(), end.toDouble()))
                }
                i = end
            }
            i++
        }
        return DoubleArray(runs.size) { (runs[it][0] + runs[it][1]) / 2.0 }
    }

    /**
     * For an even count this takes the upper middle value: heights 10, 12, 14 and 20 give 14.
     */
    fun medianHeight(boxes: List<Box>): Double {
        if (boxes.isEmpty()) return 0.0
        val heights = DoubleArray(boxes.size) { boxes[it].height() }
        heights.sort()
        return heights[heights.size / 2]
    }

    /**
     * 文字行分组：y 中心相差不到较高盒高度的 0.65 倍视为同一阅读行，
     * 组内按 x 排，组按 y 排。
     */
    fun textRows(boxes: List<Box>): List<MutableList<Box>> {
        val sorted = boxes.sortedBy { it.centerY() }
        val rows = ArrayList<MutableList<Box>>()
        var row: MutableList<Box>? = null
        var rowY = 0.0
        var rowH = 0.0
        // Boxes are visited top to bottom. Each is compared with the current row's running mean
        // center and its tallest height so far. For two boxes of height 20 at y 100 and 110, the
        // gap of 10 is under 13, so they share a row whose center moves to 105. A box at y 125 is
        // then 20 away and starts a new row.
        for (box in sorted) {
            if (row != null && abs(box.centerY() - rowY) < maxOf(rowH, box.height()) * 0.65) {
                row.add(box)
                rowY += (box.centerY() - rowY) / row.size
                rowH = maxOf(rowH, box.height())
            } else {
                row = mutableListOf(box)
                rows.add(row)
                rowY = box.centerY()
                rowH = box.height()
            }
        }
        // Blank boxes are removed only after grouping, so they still shape row centers and
        // heights. A row that held only blank boxes stays as an empty list.
        rows.forEach { r -> r.sortBy { it.x1 }; r.removeAll { it.text.isBlank() } }
        return rows
    }

    /** 中日韩文字、全角符号等占两格宽的字符。 */
    fun wide(codePoint: Int): Boolean {
        // The script check covers Han, Hiragana, Katakana and Hangul. The block check adds CJK
        // symbols and punctuation and the whole Halfwidth and Fullwidth Forms block.
        val script = Character.UnicodeScript.of(codePoint)
        if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA ||
            script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL
        ) {
            return true
        }
        val block = Character.UnicodeBlock.of(codePoint)
        return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
            block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
    }

    /** 先缩到不超过 480×240 再判定。 */
    fun assess(bitmap: Bitmap): OcrFrameQuality.Verdict {
        // The scale is capped at 1, so small bitmaps are used as they are; a 960×480 bitmap
        // becomes 480×240. Each side is kept to at least one pixel.
        val scale = min(1f, min(480f / bitmap.width, 240f / bitmap.height))
        val small = if (scale < 1f) {
            Bitmap.createScaledBitmap(
                bitmap,
                max(1, (bitmap.width * scale).toInt()),
                max(1, (bitmap.height * scale).toInt()),
                true,
            )
        } else {
            bitmap
        }
        try {
            val pixels = IntArray(small.width * small.height)
            small.getPixels(pixels, 0, small.width, 0, 0, small.width, small.height)
            return assess(small.width, small.height, pixels)
        } finally {
            // Only the scaled copy made here is recycled; the caller's bitmap is left untouched.
            if (small !== bitmap) small.recycle()
        }
    }
}
