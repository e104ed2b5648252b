package com.melrorio.xime.ui.keyboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.theme.KeyShape
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.IconSettingsContent
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.theme.KeyShapes
import com.melrorio.xime.ui.theme.VisualStyle
import com.melrorio.xime.ui.theme.VisualStyles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/** The key shape the settings choose, as the service's own input view draws its keys (drawn for real: native graphics). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KeyShapeTest {
    @Test
    fun theKeyShapeChosenInTheSettingsShapesTheLetterKeysCorners() {
        val host = ImeTestHost()
        try {
            host.startInput()
            host.showInputView()
            until("the letter keys") { semanticsNodes().any { it.tag == "letter-key:q" } }
            // One px inside the top-left corner of q's face (inset 3 x 4 dp in its cell), and its left edge lower down.
            fun cornerAndEdge(): Pair<Int, Int> {
                val node = semanticsNodes().last { it.tag == "letter-key:q" }
                val view = node.root as View
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val density = view.resources.displayMetrics.density
                val x = (node.boundsInRoot.left + 3 * density + 1).toInt()
                val y = (node.boundsInRoot.top + 4 * density + 1).toInt()
                return bitmap.getPixel(x, y) to bitmap.getPixel(x, (y + 12 * density).toInt())
            }
            // As the key-shape picker stores them: 更圆 rounds the corner off the face, 直角 keeps it.
            KeyShapes.select(host.activity, KeyShape.ROUNDER)
            val (rounded, roundedEdge) = cornerAndEdge()
            assertNotEquals(roundedEdge, rounded)
            KeyShapes.select(host.activity, KeyShape.SHARP)
            val (sharp, sharpEdge) = cornerAndEdge()
            assertEquals(sharpEdge, sharp)
        } finally {
            KeyShapes.select(host.activity, KeyShape.ROUNDED)
            host.service.onDestroy()
        }
    }

    @Test
    fun withTheKeyGapLightOnAPressedLetterLightsTheGapAroundIt() {
        val host = ImeTestHost()
        val prefs = SettingsPreferences.getPrefsPublic(host.activity)
        // Frames come as the clock moves, so the light's frame loop can't run its course within one idle.
        ShadowChoreographer.setPaused(true)
        try {
            prefs.edit().putBoolean("key_gap_light_enabled", true).commit()
            host.startInput()
            host.showInputView()
            until("the letter keys") { semanticsNodes().any { it.tag == "letter-key:g" } }
            val node = semanticsNodes().last { it.tag == "letter-key:g" }
            val view = node.root as View
            val density = view.resources.displayMetrics.density
            // The gap ring of g's cell: 1.5 dp inside its edges, outside its face (inset 3 x 4 dp).
            fun ring(): List<Int> {
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val b = node.boundsInRoot
                val inset = 1.5f * density
                val xs = (b.left.toInt()..b.right.toInt()).map { it.coerceIn(0, view.width - 1) }
                val ys = (b.top.toInt()..b.bottom.toInt()).map { it.coerceIn(0, view.height - 1) }
                return xs.map { bitmap.getPixel(it, (b.top + inset).toInt()) } + xs.map { bitmap.getPixel(it, (b.bottom - inset).toInt()) } +
                    ys.map { bitmap.getPixel((b.left + inset).toInt(), it) } + ys.map { bitmap.getPixel((b.right - inset).toInt(), it) }
            }
            val dark = ring()
            val down = SystemClock.uptimeMillis()
            val at = node.boundsInRoot.center
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
            shadowOf(Looper.getMainLooper()).idle()
            until("the light in the gap around g") { ring() != dark }
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.x, at.y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            ShadowChoreographer.setPaused(false)
            prefs.edit().remove("key_gap_light_enabled").commit()
            host.service.onDestroy()
        }
    }

    @Test
    fun theIconPagesPickersShapeAndStyleTheKeyboard() {
        val page = pageHost()
        page.setContent { GuideText.IconSettingsContent(onBack = {}, onChanged = {}) }
        val host = ImeTestHost()
        try {
            host.startInput()
            host.showInputView()
            until("the letter keys") { semanticsNodes().any { it.tag == "letter-key:q" } }
            // The drawn part of the keyboard under the node tagged [tag].
            fun drawn(tag: String): Bitmap {
                val node = semanticsNodes().last { it.tag == tag }
                val view = node.root as View
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val b = node.boundsInRoot
                return Bitmap.createBitmap(bitmap, b.left.toInt(), b.top.toInt(), b.width.toInt(), b.height.toInt())
            }
            // 直角 on the page's slider: q's face keeps its top-left corner (inset 3 x 4 dp in its cell), as its edge lower down.
            node { it.tag == "key-shape-slider" }.config[SemanticsActions.SetProgress].action!!.invoke(0f)
            until({ KeyShapes.current }) { KeyShapes.current == KeyShape.SHARP }
            val q = drawn("letter-key:q")
            val density = host.activity.resources.displayMetrics.density
            val x = (3 * density + 1).toInt()
            val y = (4 * density + 1).toInt()
            assertEquals(q.getPixel(x, y + (12 * density).toInt()), q.getPixel(x, y))
            // 霓虹 on the page: the material the keyboard draws with, and the one it reads when it starts.
            click(node { it.tag == "visual-style-neon" })
            assertEquals(VisualStyle.NEON, VisualStyles.current)
            assertEquals(VisualStyle.NEON, SettingsPreferences.getVisualStyle(host.service))
        } finally {
            KeyShapes.select(host.activity, KeyShape.ROUNDED)
            VisualStyles.select(host.activity, VisualStyle.ORIGINAL)
            host.service.onDestroy()
        }
    }
}
