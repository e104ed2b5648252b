/*
 * Writes a custom phrase file and loads its one valid entry. It then places that entry in the
 * candidate list through applyPlaceWork and checks the engine's pins before removing them again.
 * The entry is pinned under both the pinyin code and the nine-key code that type it.
 */
package com.melrorio.xime.settings

import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.viewmodel.applyPlaceWork
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** User dictionary: a custom phrase placed in the list is pinned under every code that types it. */
@RunWith(RobolectricTestRunner::class)
class PersonalDictManagerTest {
    @Test
    fun customPhrasePinsUnderItsTypedCodesAndUnpins() {
        val context = RimeTestData.prepare()
        // The comment line and the line without tab-separated fields are dropped, so single() sees
        // exactly one entry.
        PersonalDictManager.customPhraseFile(context, null).writeText("# mine\n你好呀\tni hao\t3\nbroken line\n")
        val entry = PersonalDictManager.loadCustomPhrases(context).single()
        assertEquals(DictEntry("你好呀", "ni hao", 3), entry)

        // Places the entry at position 2, with no previous entry to replace.
        runBlocking { applyPlaceWork(context, null, false, entry, 2) }
        val pins = RimeEngine.instance.listPins().filter { it.text == "你好呀" }
        // The reading "ni hao" is pinned as "nihao". On a phone keypad those letters are the keys
        // 6 4 4 2 6, so it is also pinned as "64426".
        assertEquals(setOf(RimeEngine.Pin("nihao", "你好呀", 2), RimeEngine.Pin("64426", "你好呀", 2)), pins.toSet())

        // Passing the entry as the old value, with true and no new entry, removes both pins.
        runBlocking { applyPlaceWork(context, entry, true, null, null) }
        assertTrue(RimeEngine.instance.listPins().none { it.text == "你好呀" })
    }
}
