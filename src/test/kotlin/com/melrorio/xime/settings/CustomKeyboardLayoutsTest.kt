/*
 * Checks user letter layouts end to end. Layouts are saved to disk, read back, deleted and looked
 * up, both by id and by a schema id that ends in the layout id. Merging two keys joins a key with
 * its neighbour and adds their widths. Encoding then rewrites every letter of a merged group to
 * the group's first letter. A last test covers when a layout colours letters red.
 */
package com.melrorio.xime.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** User letter layouts: storage in custom-keyboard-layouts.json, merged keys and their codes. */
@RunWith(RobolectricTestRunner::class)
class CustomKeyboardLayoutsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun savedLayoutsAreReadBackFromDiskAndFoundByIdAndSchema() {
        // The layout under test has "a" merged with its neighbour, a new name, and "e" marked red.
        val layout = CustomKeyboardLayout.fresh().merge("a").copy(name = "合并", red = "e")
        val other = CustomKeyboardLayout.fresh()
        CustomKeyboardLayouts.save(context, layout)
        CustomKeyboardLayouts.save(context, other)
        // load() returns the layouts in the order they were saved.
        assertEquals(listOf(layout, other), CustomKeyboardLayouts.load(context))
        // Saving raises a revision counter in the shared preferences, which was checked to be
        // above 0.
        assertTrue(SettingsPreferences.getPrefsPublic(context).getLong("custom_keyboard_layout_revision", 0) > 0)

        // delete() returns the layouts that remain after the removal.
        assertEquals(listOf(layout), CustomKeyboardLayouts.delete(context, other.id))
        assertNull(CustomKeyboardLayouts.find(other.id))
        assertTrue(CustomKeyboardLayouts.isCustom(layout.id))
        // A schema id made of "double_pinyin_flypy_" plus the layout id resolves to that layout.
        assertEquals(layout, CustomKeyboardLayouts.forSchema("double_pinyin_flypy_" + layout.id))
        // A plain letter layout is no merged layout of any schema; a built-in preset is found by id.
        assertNull(CustomKeyboardLayouts.forSchema(ColemakLayout.preset.id))
        assertSame(ColemakLayout.preset, CustomKeyboardLayouts.find("pinyin_colemak"))
        assertEquals(LayoutKind.MERGED, InputProfiles.resolveLayout(layout.id, null).kind)
    }

    @Test
    fun mergingJoinsTheRightNeighbourAndEncodesItsLettersAsOneCode() {
        val base = CustomKeyboardLayout.fresh().copy(widths = mapOf("m" to 2f))
        val merged = base.merge("a")
        // In the home row, "a" and its right neighbour "s" become the single key "as". No key with
        // a set width is involved, so the widths map is unchanged.
        assertEquals(listOf("as", "d", "f", "g", "h", "j", "k", "l"), merged.rows[1])
        assertEquals(mapOf("m" to 2f), merged.widths)
        // The last key of a row joins its left neighbour, and the widths add up.
        val last = merged.merge("m")
        assertEquals(listOf("z", "x", "c", "v", "b", "nm"), last.rows[2])
        // Here "n" counts 1 and "m" was set to 2, so the merged "nm" key is 3 wide.
        assertEquals(3f, last.widthOf("nm"))
        assertEquals(listOf("as", "nm"), last.mergedGroups)
        // Each letter of a merged group encodes as the group's first letter: s→a, a→a, d
        // unchanged, m→n, and the apostrophe passes through. So "sadm'" becomes "aadn'".
        assertEquals("aadn'", last.encode("sadm'"))
    }

    @Test
    fun movedLettersAreRedOnlyWhenTheLayoutAsksForIt() {
        val colemak = ColemakLayout.preset
        // The Colemak preset marks no letter red until redMoved is set. After that, "f" is red and
        // "q" is not.
        assertFalse(colemak.isRed('f'))
        val marked = colemak.copy(redMoved = true)
        assertTrue(marked.isRed('f'))
        assertFalse(marked.isRed('q'))
        // Letters named in red match regardless of case: red "q" makes 'Q' red.
        assertTrue(colemak.copy(red = "q").isRed('Q'))
    }
}
