package com.melrorio.xime.ui.keyboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.theme.KeyShape
import com.melrorio.xime.ui.theme.KeyShapes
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
}
