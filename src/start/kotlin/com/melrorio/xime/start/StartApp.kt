package com.melrorio.xime.start

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ImeTracker
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.testing.StandInCamera
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The host's part: a screen with one text field; the keyboard shows in its own window over it. */
class HostActivity : Activity() {
    lateinit var field: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        field = EditText(this).apply { inputType = InputType.TYPE_CLASS_TEXT; hint = "text field" }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(field, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })
    }
}

/**
 * Starts the app as Android would, under Robolectric: the Application (from the manifest), MainActivity
 * from the launcher, and the input method service bound to the host's text field, its input view shown
 * in its own window. Types the keys given by -Dxime.type by tapping the keys the keyboard draws, writes
 * PNGs to -Dxime.out and prints the text. The settings screen and the keyboard start apart, so one
 * that fails leaves the other running.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "zh-rCN-w411dp-h891dp-xxhdpi",
    shadows = [StandInCamera.Session::class, StandInCamera.Reader::class, StandInCamera.Texture::class, StandInCamera.CameraSurface::class, StandInCamera.YuvToBitmap::class],
)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val out = File(System.getProperty("xime.out") ?: "target/start").apply { mkdirs() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs the main looper until [condition] holds; the first start deploys the dictionaries, which may take minutes. */
    private fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 300_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        error("timed out waiting for $what")
    }

    /**
     * Draws [screen] into the PNG [name], and over its bottom the top [keyboardHeight] px of the keyboard's
     * window (here that window fills the screen with the keyboard at its top; on a device it sits at the bottom).
     */
    private fun snapshot(name: String, screen: View, keyboard: View? = null, keyboardHeight: Int = 0) {
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        if (keyboard != null) {
            canvas.translate(0f, (bitmap.height - keyboardHeight).toFloat())
            canvas.clipRect(0, 0, bitmap.width, keyboardHeight)
            keyboard.draw(canvas)
        }
        val file = File(out, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.path}")
    }

    private fun composeRoots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun drawnNodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        val roots = WindowManagerGlobal.getInstance().windowViews.flatMap { composeRoots(it) }
        roots.forEach { it.measureAndLayoutForTest() }
        return roots.map { it.semanticsOwner.unmergedRootSemanticsNode }.flatMap(::walk)
    }

    private fun SemanticsNode.shows(text: String) =
        config.getOrNull(SemanticsProperties.TestTag) == text ||
            config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true

    /** Presses the drawn control showing [text] (or tagged so), as a tap on it does. */
    private fun press(text: String) {
        until(text) { drawnNodes().any { it.shows(text) } }
        var node: SemanticsNode? = drawnNodes().last { it.shows(text) }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** A finger put down and lifted on the drawn key tagged [tag]. */
    private fun tapKey(tag: String) {
        idle()
        val node = drawnNodes().lastOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
            ?: error("the keyboard draws no key $tag")
        val view = node.root as View
        val x = node.boundsInRoot.center.x
        val y = node.boundsInRoot.center.y
        val down = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        idle()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun mainScreen() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher entry is one of the icon aliases; the system starts the activity it stands for.
        val entry = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        val main = Robolectric.buildActivity(Class.forName(entry.targetActivity ?: entry.name) as Class<Activity>, launch).setup().get()
        idle()
        // A first start shows the setup wizard; skipping it opens the setup guide, and back from that
        // the settings home.
        snapshot("wizard.png", main.window.decorView)
        press("跳过")
        press("settings-back")
        until("the settings home") { drawnNodes().any { it.shows("主题") } }
        snapshot("main.png", main.window.decorView)
    }

    @Test
    fun keyboard() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The device's back camera (a stand-in) looks at a printed line; the user has allowed the camera
        // on the system's page for the app (no such page here), so the keyboard's 文字识别 shows it.
        val page = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawText("你好，世界", 40f, 135f, Paint().apply { textSize = 40f; color = Color.BLACK })
        }
        StandInCamera.install(app, page)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val service = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        val info = EditorInfo().apply {
            inputType = host.field.inputType
            packageName = app.packageName
            fieldId = host.field.id
        }
        val method = service.onCreateInputMethodInterface() as InputMethod
        method.startInput(host.field.onCreateInputConnection(info), info)
        until("the engine") { service.inputReadiness.ticket() != null }
        // The system gives the keyboard's window its token when it binds the service (Robolectric can't
        // attach the window context), then shows the input view when the field asks for the keyboard.
        service.window.javaClass.getDeclaredMethod("setToken", IBinder::class.java).apply { isAccessible = true }
            .invoke(service.window, Binder())
        method.showSoftInputWithToken(InputMethod.SHOW_EXPLICIT, null, Binder(), ImeTracker.Token.empty())
        until("the keyboard") { drawnNodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == "keyboard-view" } }
        if (service.uiState.value.isAsciiMode) tapKey("key:mode_switch")
        until("Chinese input") { !service.uiState.value.isAsciiMode }

        for (key in System.getProperty("xime.type").orEmpty()) {
            tapKey(if (key == ' ') "key:space" else if (key in 'a'..'z') "letter-key:$key" else "key:$key")
        }
        // The keys go to the engine on its own thread: wait until the field and the composition rest.
        var last: Any? = null
        var still = 0
        until("the keys typed") {
            Thread.sleep(100)
            val now = host.field.text.toString() to service.candidateState.value
            still = if (now == last) still + 1 else 0
            last = now
            still >= 3
        }
        val keyboardHeight = drawnNodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == "keyboard-view" }
            .boundsInRoot.bottom.toInt()
        snapshot("keyboard.png", host.window.decorView, service.window.window!!.decorView, keyboardHeight)
        println("field: " + host.field.text)
    }
}
