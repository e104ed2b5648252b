/*
 * Exercises the keyboard-resize mode under Robolectric, on a Chinese-locale screen 800 dp wide and
 * 1280 dp high. openResizeMode renders the keyboard-size page, waits for its hidden editor to take
 * focus, starts the service's input on that editor's connection and shows the input view. shown()
 * then keeps only the semantics nodes in the service's own window. The first test drags the frame,
 * checks the saved height against the drawn keyboard, splits the rows, floats the keyboard, closes
 * the mode and reads the height back from a fresh service. The second drags the opacity slider,
 * and the third drives KeyboardResizeOverlay alone to check what each drag end reports.
 */
package com.melrorio.xime.service

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.KeyboardResizeOverlay
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize
import com.melrorio.xime.ui.settings.KeyboardResizeScreen
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.StylePreviewEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.roundToInt

/** The resize mode and the split keyboard (job 24), opened by the keyboard-size page on the service's own input view. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-w800dp-h1280dp")
class KeyboardResizeTest {
    /** The keyboard-size page opened, its editor's keyboard shown: the service, with the resize mode over it. */
    private fun openResizeMode(): XimeInputMethodService {
        val host = ImeTestHost()
        val service = host.service
        val page = pageHost()
        page.setContent { KeyboardResizeScreen(onBack = {}) }
        // The page's hidden editor takes focus and asks for the keyboard; the system hands it to the service.
        fun editorIn(view: View): StylePreviewEditor? = view as? StylePreviewEditor
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editorIn(group.getChildAt(it)) } }
        // editorIn searches the view tree depth first and returns the first StylePreviewEditor it
        // finds, or null, so the wait keeps polling until the page has laid out and focused its
        // editor.
        until("the page's editor focused") { editorIn(page.window.decorView)?.isFocused == true }
        val info = EditorInfo()
        // The same EditorInfo is filled by the editor's connection and then passed to startInput,
        // so the service sees the editor's attributes. The !! fails the test if the editor has
        // gone.
        val connection = editorIn(page.window.decorView)!!.onCreateInputConnection(info)
        (service.onCreateInputMethodInterface() as InputMethod).startInput(connection, info)
        until("input ready") { service.inputReadiness.ticket() != null }
        // The input view is shown only after the service reports a readiness ticket for the
        // started input.
        host.showInputView()
        return service
    }

    /**
     * Keeps the nodes whose root view belongs to the service window's decor view, compared by
     * identity, so nodes of the settings page in the activity window are left out.
     */
    private fun shown(service: XimeInputMethodService) =
        semanticsNodes().filter { (it.root as View).rootView === service.window.window!!.decorView }

    @Test
    fun theSizePageOpensTheResizeModeWhoseFrameSetsTheKeyHeightKeptForTheNextServiceAndWhoseSplitPartsTheKeys() {
        val service = openResizeMode()
        fun shown() = shown(service)
        // The !! makes the test fail at once if the service has not resolved a keyboard size.
        fun keysDp() = service.currentResolvedKeyboardSize!!.height
        until("the resize frame") { shown().any { it.tag == "keyboard-resize-frame" } }
        val before = keysDp()
        // With the w800dp qualifier, screenWidthDp is 800, so the size label must show 800 as the
        // width and the current key height in dp.
        assertTrue(shown().any { it.text == "\u5bbd ${service.resources.configuration.screenWidthDp} \u00d7 \u9ad8 $before dp" })

        // The frame's top dragged down makes the keys lower; where it is let go is kept as the setting.
        val density = service.resources.displayMetrics.density
        // The vertical offset is 60 dp converted to pixels. At density 2, for example, the drag
        // moves 120 px down.
        dragTag("keyboard-resize-frame", 0f, 60f * density)
        val prefs = SettingsPreferences.getPrefsPublic(service)
        until({ service.uiState.value }) { prefs.contains("keyboard_height_dp") }
        val kept = prefs.getInt("keyboard_height_dp", 0)
        // The kept height must be 40 to 60 dp lower than before, which leaves up to 20 dp of the
        // 60 dp drag unaccounted for.
        assertTrue("$before -> $kept", before - kept in 40..60)
        until("the lower keyboard") { keysDp() == kept }
        val keyboard = shown().last { it.tag == "keyboard-view" }.boundsInRoot
        // The drawn keyboard view is the kept key height plus the candidate bar, converted to
        // pixels, within 1 px.
        assertEquals((kept + CANDIDATE_BAR_DP) * density, keyboard.height, 1f)
        assertTrue(shown().any { it.text == "\u5bbd ${service.resources.configuration.screenWidthDp} \u00d7 \u9ad8 $kept dp" })

        // On a screen this wide its split button parts the letter rows in two halves, the gap between t and y.
        click(shown().last { it.text == "\u5206\u5217" })
        until("the split rows") { shown().any { it.tag == "split-keyboard-gap" } }
        fun bounds(tag: String) = shown().last { it.tag == tag }.boundsInRoot
        val (t, gap, y) = listOf("letter-key:t", "split-keyboard-gap", "letter-key:y").map(::bounds)
        // Each edge comparison allows 1 px of rounding. t must end before the gap, the gap must
        // end before y, and the gap must be wider than two letter keys.
        assertTrue("$t $gap $y", t.right <= gap.left + 1f && gap.right <= y.left + 1f && gap.width > 2 * t.width)

        // Its float button floats the keyboard; done closes the resize mode.
        click(shown().last { it.text == "\u60ac\u6d6e" })
        until({ service.uiState.value }) { service.uiState.value.isFloatingMode }
        // Besides the live state, the floating mode must also be stored in the settings; false is
        // the value read when nothing is stored.
        assertTrue(SettingsPreferences.isFloatingMode(service, false))
        click(shown().last { it.text == "\u5b8c\u6210" })
        // Both the state flag and the frame's node must be gone before the mode counts as closed.
        until("the resize mode closed") { !service.uiState.value.showKeyboardResize && shown().none { it.tag == "keyboard-resize-frame" } }

        // A newly created service reads its state from the stored settings, so a matching height
        // shows that the drag's result outlives this service.
        val next = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        assertEquals(kept, next.uiState.value.keyboardHeightDp)
    }

    @Test
    fun theResizeModesOpacitySliderKeepsTheOpacityTheKeyboardTakes() {
        val service = openResizeMode()
        until("the opacity slider") { shown(service).any { it.tag == "keyboard-opacity-slider" } }
        val slider = shown(service).last { it.tag == "keyboard-opacity-slider" }.boundsInRoot
        // The slider is dragged right by a quarter of its width. The stored opacity must land
        // between 0.3 and 0.7.
        dragTag("keyboard-opacity-slider", slider.width / 4, 0f)
        val prefs = SettingsPreferences.getPrefsPublic(service)
        until({ service.uiState.value }) { prefs.contains("keyboard_opacity") }
        // The default of 1f is never used here, because the wait above has already seen the key
        // stored.
        val kept = prefs.getFloat("keyboard_opacity", 1f)
        assertTrue("$kept", kept in 0.3f..0.7f)
        // Exact float equality holds only when the state takes the same stored value.
        until({ service.uiState.value.keyboardOpacity }) { service.uiState.value.keyboardOpacity == kept }
    }

    @Test
    fun theResizeFramesLaterDragEndsReportTheFrameWhereItWasMovedAndTurned() {
        // The resize mode's frame, moved by its drags and turned by its caller: each drag's end reports where it stands.
        val page = pageHost()
        // These are snapshot states, so onMove's changes and the rotation set below recompose the
        // overlay with the new offsets and rotation.
        var x by mutableFloatStateOf(0f)
        var y by mutableFloatStateOf(0f)
        var rotation by mutableIntStateOf(0)
        // Each onFrameBounds call appends [left, top, right, bottom], and each onFrameMoved call
        // appends [width, height, rotation] to moved.
        val bounds = mutableListOf<List<Int>>()
        val moved = mutableListOf<List<Int>>()
        page.setContent {
            // The frame is fixed at 400 by 200. Its x comes through the size and its y through
            // offsetY, both from the accumulated drags.
            KeyboardResizeOverlay(
                keyboardHeightDp = 200, savedHeightDp = 200, offsetY = y.roundToInt(), isFloating = true, previewWidthDp = 0,
                minWidthDp = 240, maxWidthDp = 800, opacity = 1f, onSpaceKey = {}, onSymbolKey = {}, onDragStart = {},
                onDragCancel = {}, onEnterKey = {}, onDragEnd = {}, onFrameBounds = { l, t, r, b -> bounds += listOf(l, t, r, b) },
                onReset = {}, modifier = Modifier.fillMaxSize(), onFloatingChange = {}, showSplitShortcut = false, onDeleteKey = {},
                splitEnabled = false, onMove = { dx, dy -> x += dx; y += dy }, onDone = {},
                size = ProtectedKeyboardSize(400, 200, x.roundToInt()), onCenterCursor = {},
                onFrameMoved = { w, h, r -> moved += listOf(w, h, r) }, onKeyLongPress = {}, rotationDegrees = rotation, onOpened = null,
            )
        }
        val density = page.resources.displayMetrics.density
        until("the resize frame") { semanticsNodes().any { it.tag == "keyboard-resize-frame" } }
        // Drags the frame 40 dp left and 30 dp up. Exactly one bounds report is expected after it.
        dragTag("keyboard-resize-frame", -40f * density, -30f * density)
        until({ bounds }) { bounds.size == 1 }
        // The rotation changes between the two drags, so the second drag end must report 90.
        rotation = 90
        dragTag("keyboard-resize-frame", -40f * density, -30f * density)
        until({ bounds }) { bounds.size == 2 }
        // Both drags went left and up, so the accumulated offsets, rounded, must both be negative.
        val (left, top) = x.roundToInt() to y.roundToInt()
        assertTrue("$left $top", left < 0 && top < 0)
        // The last bounds span the fixed size from the moved corner. For example, at left -80 and
        // top -60 they are [-80, -60, 320, 140].
        assertEquals(listOf(left, top, left + 400, top + 200), bounds.last())
        // The frame reports its fixed 400 by 200 size and the rotation in force at the second
        // drag's end.
        assertEquals(listOf(400, 200, 90), moved.last())
    }
}
