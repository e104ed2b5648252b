package com.melrorio.xime.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.melrorio.xime.service.XimeInputMethodService
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The host's part: a screen with one text field, and room below it where the keyboard's window shows. */
class HostActivity : Activity() {
    lateinit var field: EditText
    lateinit var keyboardArea: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        field = EditText(this).apply { inputType = InputType.TYPE_CLASS_TEXT; hint = "text field" }
        keyboardArea = FrameLayout(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(field, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(keyboardArea, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
    }
}

/**
 * Starts the app as Android would, under Robolectric: the Application (from the manifest), MainActivity
 * from the launcher, and the input method service bound to the host's text field. Types the keys given
 * by -Dxime.type through the keyboard's own key handling, writes PNGs to -Dxime.out and prints the text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val out = File(System.getProperty("xime.out") ?: "target/start").apply { mkdirs() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun snapshot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(out, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${file.path}")
    }

    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        idle()
        snapshot(main.window.decorView, "main.png")

        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val service = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        val info = EditorInfo().apply {
            inputType = host.field.inputType
            packageName = app.packageName
            fieldId = host.field.id
        }
        val connection = host.field.onCreateInputConnection(info)
        (service.onCreateInputMethodInterface() as InputMethod).startInput(connection, info)
        host.keyboardArea.addView(service.onCreateInputView())
        service.onStartInputView(info, false)
        idle()

        val keys = System.getProperty("xime.type").orEmpty()
        for (key in keys) {
            service.keyboardCallbacks.onKeyPress(if (key == ' ') "space" else key.toString(), false)
            idle()
        }
        Thread.sleep(500)
        idle()
        snapshot(host.window.decorView, "keyboard.png")
        println("field: " + host.field.text)
    }
}
