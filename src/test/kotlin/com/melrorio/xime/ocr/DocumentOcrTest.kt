package com.melrorio.xime.ocr

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.rime.RimeTestData
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * OCR of a picked image on the keyboard's OCR panel: the part under the scan frame goes through
 * OcrRecognitionClient to OcrRecognitionService, whose engine loads OpenCV's native library (the desktop
 * build, installed as the engine) and runs the PP-OCR pipeline on tiny models made here
 * (src/test/resources/ocr: red reads 你, blue 好, white is background); the text goes to the panel's caller.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 180_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private fun nodes(view: View): List<SemanticsNode> {
        fun roots(v: View): List<RootForTest> = when (v) {
            is RootForTest -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { roots(v.getChildAt(it)) }
            else -> emptyList()
        }
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        return roots(view).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    @Test
    fun pickedImageTextGoesToTheField() {
        val photo = page(320, 160, intArrayOf(40, 60, 140, 100, Color.RED), intArrayOf(170, 60, 270, 100, Color.BLUE))
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        OcrGallerySelection.uri.value = Uri.fromFile(file)
        // Frames come as the clock moves, so the panel's animations can't hold the looper.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val results = mutableListOf<String>()
        activity.setContent {
            OcrCameraPanel(true, ComposeColor.Black, ComposeColor.White, ComposeColor.Cyan, {}, { results += it }, Modifier)
        }
        fun capture() = nodes(activity.window.decorView)
            .firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == "ocr-capture" }
            ?.takeIf { it.config.getOrNull(SemanticsProperties.Disabled) == null }
        until { capture() != null }
        capture()!!.config[SemanticsActions.OnClick].action!!.invoke()
        until { results.isNotEmpty() }
        assertEquals(nodes(activity.window.decorView).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }.toString(), listOf("你好"), results)
    }
}
