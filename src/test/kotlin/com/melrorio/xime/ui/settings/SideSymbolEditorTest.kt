/*
 * Opens the side-symbol editor for the number rail the way the keyboard does. openSideSymbolEditor
 * asks to start an activity, and the test builds CustomLayoutActivity from that intent. It then
 * edits, moves, adds and resets symbols, reading back after each step what SplitKeyboardGeometry
 * returns for the rail. Each check waits, because saving happens after the tap.
 */
package com.melrorio.xime.ui.settings

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.CustomLayoutActivity
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.keyboard.openSideSymbolEditor
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The side-symbol editor a keyboard rail opens, saving where the keyboard reads its symbols. */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class SideSymbolEditorTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * Sets the text through the field's semantics action and idles so the composition holds the
     * new text before done is tapped. A slot must have been tapped first so the field is open.
     */
    private fun enter(value: String) {
        node { it.tag == "side-symbol-text" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
        click(node { it.tag == "side-symbol-done" })
    }

    /**
     * Null means no saved list for the rail, which is what the reset leads to.
     */
    private fun numberSymbols() = SplitKeyboardGeometry.read(context).symbolsFor(SideSymbolTarget.NUMBER)

    @Test
    fun symbolsEditedForTheNumberRailAreWhatTheKeyboardReads() {
        repostDroppedFrame()
        freshViewModelFactory()
        openSideSymbolEditor(context, SideSymbolTarget.NUMBER)
        // nextStartedActivity is the intent openSideSymbolEditor asked to start; building the
        // activity from it composes the editor.
        Robolectric.buildActivity(CustomLayoutActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        // Change the first of the defaults, move it one to the right, then add one at the end.
        click(node { it.tag == "side-symbol:0" })
        enter("±")
        // Only the first default is replaced; the other five stay in order.
        waitFor { numberSymbols() == listOf("±", "-", "*", "/", "%", "=") }
        click(node { it.tag == "side-symbol:0" })
        // 右移 moves slot 0 one place right, so - comes first and ± second.
        click(node { it.text == "右移" })
        // Slot 6 is just past the six symbols, so entering there appends rather than replaces.
        click(node { it.tag == "side-symbol:6" })
        enter("^")
        waitFor { numberSymbols() == listOf("-", "±", "*", "/", "%", "=", "^") }
        click(node { it.tag == "side-symbol-reset" })
        waitFor { numberSymbols() == null }
        assertEquals(null, numberSymbols())
    }
}
