package com.melrorio.xime.ocr

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.Manifest
import android.graphics.Rect
import android.media.Image
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.IntSize
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.testing.StandInCamera
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * OCR of a picked image on the running keyboard's OCR page: the toolbar's OCR button opens it, its
 * gallery button picks through DocumentOcrActivity, and the part under the scan frame goes through
 * OcrRecognitionClient to OcrRecognitionService, whose engine loads OpenCV's native library (the desktop
 * build, installed as the engine) and runs the PP-OCR pipeline on tiny models made here
 * (src/test/resources/ocr: red reads 你, blue 好, white is background); the text is typed into the field.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN", shadows = [StandInCamera.Session::class, StandInCamera.Reader::class, StandInCamera.Texture::class, StandInCamera.CameraSurface::class, StandInCamera.YuvToBitmap::class])
class DocumentOcrTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: OcrRecognitionService

    /** Puts [files] where the installed model [id] keeps them. */
    private fun installed(id: String, version: String, files: Map<String, String>) {
        val dir = File(app.filesDir, "models/$id").apply { mkdirs() }
        files.forEach { (name, resource) ->
            javaClass.getResourceAsStream(resource)!!.use { input -> File(dir, name).outputStream().use { input.copyTo(it) } }
        }
        File(dir, ".version").writeText(version)
    }

    @Before
    fun setUp() {
        // The app's start deploys librime: into the folder kept for the JVM, so nothing it holds open goes at exit.
        RimeTestData.prepare()
        val arch = if (System.getProperty("os.arch") == "aarch64") "ARMv8" else "x86_64"
        installed("ocr-engine", "4.12.0", mapOf("libopencv_java4.so" to "/nu/pattern/opencv/linux/$arch/libopencv_java490.so"))
        installed(
            "ocr-ppocr-v5", "v5-mobile",
            mapOf(
                "ch_PP-OCRv5_det_mobile.onnx" to "/ocr/tiny-det.onnx",
                "ch_PP-OCRv5_rec_mobile.onnx" to "/ocr/tiny-rec.onnx",
                "ppocrv5-characters.txt" to "/ocr/characters.txt",
            ),
        )
        val intent = Intent(app, OcrRecognitionService::class.java)
        service = Robolectric.buildService(OcrRecognitionService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, OcrRecognitionService::class.java), service.onBind(intent))
    }

    @After
    fun tearDown() {
        OcrGallerySelection.clear()
        service.onDestroy()
    }

    /** A white page with coloured marks at [marks] (left, top, right, bottom, colour). */
    private fun page(width: Int, height: Int, vararg marks: IntArray): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            val canvas = Canvas(this)
            for (mark in marks) canvas.drawRect(mark[0].toFloat(), mark[1].toFloat(), mark[2].toFloat(), mark[3].toFloat(), Paint().apply { color = mark[4] })
        }

    @Test
    fun keyboardsOcrPageReadsAPickedImageIntoTheField() {
        val photo = page(320, 160, intArrayOf(40, 60, 140, 100, Color.RED), intArrayOf(170, 60, 270, 100, Color.BLUE))
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Frames come as the clock moves, so the panel's animations can't hold the looper.
        ShadowChoreographer.setPaused(true)
        val host = ImeTestHost()
        host.service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("ocr"), emptyList()))
        host.startInput()
        host.showInputView()
        until("the OCR button") { semanticsNodes().any { it.tag == "toolbar:ocr" } }
        tapTag("toolbar:ocr")
        until("the OCR page") { semanticsNodes().any { it.tag == "ocr-gallery" } }
        // The gallery button opens the picker through the document scan page, which this keyboard summons.
        tapTag("ocr-gallery")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, "${app.packageName}/.service.XimeInputMethodService")
        val scan = Robolectric.buildActivity(DocumentOcrActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        fun capture() = semanticsNodes().lastOrNull { it.tag == "ocr-capture" && it.config.getOrNull(SemanticsProperties.Disabled) == null }
        until("the picked image") { capture() != null }
        // The scan mask shows the page as it is inside its frame only: above the frame it is dimmed.
        val mask = semanticsNodes().last { it.tag == "ocr-scan-mask" }
        val root = mask.root as View
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        fun red(fraction: Float) = Color.red(shot.getPixel(mask.boundsInRoot.center.x.toInt(), (mask.boundsInRoot.top + mask.boundsInRoot.height * fraction).toInt()))
        // White shows through 62 % black as about 97.
        assertTrue("${red(0.3f)} ${red(0.5f)}", red(0.3f) in 80..115 && red(0.5f) > 240)
        tapTag("ocr-capture")
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
        assertEquals("你好", host.edit.text.toString())
        host.service.onDestroy()
    }

    @Test
    fun keyboardsCameraReadsTheTextUnderTheScanFrame() {
        // The camera (a stand-in) shows a page with 你好 across its middle.
        StandInCamera.install(app, page(320, 240, intArrayOf(40, 100, 140, 140, Color.RED), intArrayOf(170, 100, 270, 140, Color.BLUE)))
        ShadowChoreographer.setPaused(true)
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        // The menu's 文字识别 opens the OCR page: without the camera permission it asks for it; granted, the
        // page opened again shows the camera.
        fun openFromMenu() {
            until("the menu button") { semanticsNodes().any { it.tag == "bar:menu" } }
            tapTag("bar:menu")
            until("the menu") { semanticsNodes().any { it.tag == "menu-pages" } }
            // 文字识别 is on the menu's second page.
            if (semanticsNodes().none { it.tag == "menu-item:ocr" }) dragTag("menu-pages", -300f, 0f)
            until("文字识别 in the menu") {
                semanticsNodes().any { it.tag == "menu-item:ocr" && it.boundsInRoot.left >= 0 && it.boundsInRoot.right <= (it.root as View).width }
            }
            // A tap while the page still turns only stops it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            tapTag("menu-item:ocr")
        }
        openFromMenu()
        until("the permission prompt") { semanticsNodes().any { it.text == "允许相机" } }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openFromMenu()
        // Live text marks what the frames under the scan frame read.
        until({ semanticsNodes().mapNotNull { it.text } }) { semanticsNodes().any { it.tag == "ocr-recognized-text" && it.text == "你好" } }
        // The preview shows the page: the red mark left of the frame's middle.
        val mask = semanticsNodes().last { it.tag == "ocr-scan-mask" }
        val root = mask.root as View
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val seen = shot.getPixel((mask.boundsInRoot.left + mask.boundsInRoot.width * 0.25f).toInt(), mask.boundsInRoot.center.y.toInt())
        assertTrue(Integer.toHexString(seen), Color.red(seen) > 200 && Color.green(seen) < 80)
        until("拍照") { semanticsNodes().any { it.tag == "ocr-capture" && it.config.getOrNull(SemanticsProperties.Disabled) == null } }
        tapTag("ocr-capture")
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
        assertEquals("你好", host.edit.text.toString())
        host.service.onDestroy()
    }

    /** A camera frame as CameraX hands it to the analysis: [picture] as JPEG in one plane, upright. */
    private class JpegFrame(picture: Bitmap) : ImageProxy {
        private val bytes = ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
        private val w = picture.width
        private val h = picture.height
        override fun close() {}
        override fun getCropRect() = Rect(0, 0, w, h)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.JPEG
        override fun getHeight() = h
        override fun getWidth() = w
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        })
        override fun getImageInfo(): ImageInfo = object : ImageInfo {
            override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: ExifData.Builder) {}
        }
        override fun getImage(): Image? = null
    }

    @Test
    fun livePreviewFramesShowTheirTextAndLockOnceItHoldsStill() {
        // The panel's live analysis, built as OcrCameraPanel builds it for its camera (no camera here).
        val scope = CoroutineScope(Dispatchers.Main)
        val client = OcrRecognitionClient(app)
        val analyzing = AtomicBoolean(false)
        val text = mutableStateOf("")
        val hint = mutableStateOf("将文字对准中间框")
        val analyzer = OcrFrameAnalyzer(
            AtomicInteger(0), Ref.IntRef(), AtomicBoolean(true), Ref.LongRef(), analyzing,
            AtomicReference<OcrTableLayout.Format?>(null), ContextCompat.getMainExecutor(app),
            AtomicReference(IntSize(320, 160)), AtomicReference(OcrTableLayout.TEXT), mutableStateOf(false),
            OcrPreviewStability(), Ref.ObjectRef<Job?>(), scope, text, hint, mutableStateOf(false), client,
            mutableStateOf(0), mutableStateOf(null), mutableStateOf(IntSize.Zero),
        )
        val frame = JpegFrame(page(320, 160, intArrayOf(40, 60, 140, 100, Color.RED), intArrayOf(170, 60, 270, 100, Color.BLUE)))
        // Frames come at most every 700 ms; each is read before the next.
        fun hand() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
            analyzer(frame)
            until({ hint.value }) { !analyzing.get() }
        }
        hand()
        assertEquals("你好" to "对准中，连续稳定后自动固定", text.value to hint.value)
        hand()
        hand()
        assertEquals("你好" to "固定中，长按可重新扫描", text.value to hint.value)
        scope.cancel()
        client.close()
    }
}
