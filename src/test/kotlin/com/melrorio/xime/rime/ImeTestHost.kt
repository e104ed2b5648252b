package com.melrorio.xime.rime

import android.content.Context
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ImeTracker
import android.view.inputmethod.InputMethod
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.plugin.core.config.PluginEnablementStore
import com.melrorio.xime.plugin.core.model.PluginSource
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.plugin.core.runtime.installer.InstallerManager
import com.melrorio.xime.service.XimeInputMethodService
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The keyboard service as Android runs it for one test: created by the system beside a small
 * activity holding an EditText, on the engine's shared test data with the luna_pinyin schema
 * ([schema]; null keeps the schema the settings hold, the app's default for a new user).
 */
class ImeTestHost(schema: String? = "luna_pinyin") {
    val activity: ComponentActivity
    val edit: EditText
    val service: XimeInputMethodService

    init {
        RimeTestData.prepare()
        repostDroppedFrame()
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        if (schema != null) {
            activity.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                .putString("current_schema", schema).commit()
        }
        edit = EditText(activity)
        activity.setContentView(edit)
        service = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
    }

    /** Binds the service to the EditText's input connection, as the system does on focus. */
    fun startInput(inputType: Int = InputType.TYPE_CLASS_TEXT) {
        val info = EditorInfo().apply { this.inputType = inputType }
        edit.inputType = inputType
        (service.onCreateInputMethodInterface() as InputMethod).startInput(edit.onCreateInputConnection(info), info)
        until("input ready") { service.inputReadiness.ticket() != null }
    }

    /** Leaves ASCII mode if an earlier test left it on: the engine is shared by the process. */
    fun leaveAsciiMode() {
        if (service.uiState.value.isAsciiMode) service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until("native mode") { !service.uiState.value.isAsciiMode }
    }

    /**
     * Asks for the keyboard as a focused field does: the system shows the service's own input view
     * in its window. (The system gives that window its token when it binds the service; Robolectric
     * can't attach the service's window context, so the token is set on the window directly.)
     */
    fun showInputView(tag: String = "keyboard-view") {
        val window = service.window
        window.javaClass.getDeclaredMethod("setToken", IBinder::class.java).apply { isAccessible = true }
            .invoke(window, Binder())
        (service.onCreateInputMethodInterface() as InputMethod)
            .showSoftInputWithToken(InputMethod.SHOW_EXPLICIT, null, Binder(), ImeTracker.Token.empty())
        until("the input view") { service.isInputViewShown && semanticsNodes().any { it.tag == tag } }
    }

    /** Taps [word]'s letters and then the space bar on the keyboard shown, and waits for what it commits. */
    fun typeWord(word: String) {
        val before = edit.text.length
        for (c in word) tapTag("letter-key:$c")
        tapTag("key:space")
        until({ edit.text }) { edit.text.length > before && service.candidateState.value.inputText.isEmpty() }
    }

    /** Installs and enables a Lua tool plugin ([capabilities] as its manifest writes them) as a user does from a file. */
    fun installToolPlugin(id: String, name: String, capabilities: String, script: String, toolbarButtons: String = "[]") {
        val pkg = File(activity.cacheDir, "$name.xipk")
        ZipOutputStream(pkg.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write("""{"id":"$id","name":"$name","version":"1.0","type":"tool","capabilities":$capabilities,"toolbar_buttons":$toolbarButtons}""".toByteArray())
            zip.putNextEntry(ZipEntry("main.lua"))
            zip.write(script.toByteArray())
        }
        assertTrue(PluginManager.installerManager.installPlugin(pkg, true, PluginSource.LOCAL, expectedPluginId = id)
            is InstallerManager.InstallResult.Success)
        PluginEnablementStore.setEnabled(activity, id, true)
        runBlocking { PluginManager.loadEnabledPlugins() }
    }
}

/**
 * Compose's main-thread dispatcher outlives a test, its looper does not: a frame an earlier test
 * left scheduled is dropped with its looper's queue and the dispatcher waits for it for good.
 */
fun repostDroppedFrame() {
    val dispatcher = AndroidUiDispatcher.CurrentThread[ContinuationInterceptor] as AndroidUiDispatcher
    fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
    if (field("scheduledFrameDispatch").getBoolean(dispatcher)) {
        dispatcher.choreographer.postFrameCallback(field("dispatchCallback").get(dispatcher) as Choreographer.FrameCallback)
    }
}

/** Runs the main looper (its clock moving on with the time waited) until [condition] holds. */
fun until(state: () -> Any? = { null }, condition: () -> Boolean) {
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out at ${state()}")
}

fun until(what: String, condition: () -> Boolean) = until({ what }, condition)

val SemanticsNode.tag: String? get() = config.getOrNull(SemanticsProperties.TestTag)
val SemanticsNode.text: String? get() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

private fun composeRoots(view: View): List<RootForTest> = when (view) {
    is RootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
    else -> emptyList()
}

/** Every node drawn by Compose in the open windows (activities, dialogs, the keyboard's window). */
fun semanticsNodes(): List<SemanticsNode> {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
    // Lays out what the last recomposition changed, as the Compose test rule does, so lazy
    // lists compose their rows.
    val roots = WindowManagerGlobal.getInstance().windowViews.flatMap { composeRoots(it) }
    roots.forEach { it.measureAndLayoutForTest() }
    return roots.map { it.semanticsOwner.unmergedRootSemanticsNode }.flatMap(::walk)
}

/** A finger put down and lifted at the centre of the drawn node tagged [tag], on its window. */
fun tapTag(tag: String) {
    val node = semanticsNodes().lastOrNull { it.tag == tag } ?: throw AssertionError("no node tagged $tag")
    val bounds = node.boundsInRoot
    tap(node.root as View, bounds.center.x, bounds.center.y)
}

/** A finger put down and lifted at ([x], [y]) px of [view]. */
fun tap(view: View, x: Float, y: Float) {
    val down = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** A finger put down at the first of [points] (px of [view]), moved through the others and lifted at the last. */
fun drag(view: View, points: List<Pair<Float, Float>>) {
    val down = SystemClock.uptimeMillis()
    fun send(action: Int, i: Int) {
        val (x, y) = points[i]
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16L, action, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
    send(MotionEvent.ACTION_DOWN, 0)
    for (i in 1 until points.size) send(MotionEvent.ACTION_MOVE, i)
    send(MotionEvent.ACTION_UP, points.size - 1)
}

/** A finger put down at the centre of the drawn node tagged [tag], moved by ([dx], [dy]) px in [steps] and lifted. */
fun dragTag(tag: String, dx: Float, dy: Float, steps: Int = 10) {
    val node = semanticsNodes().lastOrNull { it.tag == tag } ?: throw AssertionError("no node tagged $tag")
    val start = node.boundsInRoot.center
    drag(node.root as View, (0..steps).map { start.x + dx * it / steps to start.y + dy * it / steps })
}

/**
 * A finger put down at the centre of the drawn node tagged [tag], held still for [millis] ms, then
 * moved by ([dx], [dy]) px in [steps] and, after [beforeLift], lifted.
 */
fun holdTag(tag: String, millis: Long, dx: Float = 0f, dy: Float = 0f, steps: Int = 10, beforeLift: () -> Unit = {}) {
    val node = semanticsNodes().lastOrNull { it.tag == tag } ?: throw AssertionError("no node tagged $tag")
    val view = node.root as View
    val start = node.boundsInRoot.center
    val down = SystemClock.uptimeMillis()
    fun send(action: Int, i: Int) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, start.x + dx * i / steps, start.y + dy * i / steps, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }
    send(MotionEvent.ACTION_DOWN, 0)
    // Compose times a press on the real clock: both clocks move on.
    repeat((millis / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    for (i in 1..steps) send(MotionEvent.ACTION_MOVE, i)
    beforeLift()
    send(MotionEvent.ACTION_UP, steps)
}
