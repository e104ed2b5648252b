package com.melrorio.xime.ui.keyboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.ui.theme.KeyShape
import com.melrorio.xime.ui.theme.KeyShapes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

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
}
