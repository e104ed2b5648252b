/*
 * Checks how offsets map between raw key input and the spelling shown, and that an edit session
 * only places the caret past its converted text.
 */
package com.melrorio.xime.rime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PinyinEditTest {
    @Test
    fun digitsMapToTheSpellingShownAndBack() {
        val display = PinyinEditDisplay(raw = "64426", surface = "ni hao", t9Context = true)
        assertEquals("ni hao", display.text)
        // Example: raw offset 3 (after "644") maps to display offset 4, past the space in "ni
        // hao". Display offset 3, the space itself, maps back to raw offset 2.
        assertEquals(2, display.displayOffset(2))
        assertEquals(4, display.displayOffset(3))
        assertEquals(6, display.displayOffset(5))
        assertEquals(3, display.rawOffset(4))
        assertEquals(2, display.rawOffset(3))
    }

    @Test
    fun aSessionEditsOnlyPastItsConvertedText() {
        val session = PinyinEditSession(
            inputSessionId = 1, mode = "luna_pinyin", rawInput = "nihaoma", occupiedInput = "",
            tailInput = "你好", displayInput = "ma", completedCodeOffset = 0, isT9 = false,
            t9Digits = "", committedCandidateCount = 0,
        )
        // Offset 1 falls inside the converted 你好 and gives null; offset 3 is one character into ma
        // and gives 1. moveCursor(9) is clamped to 2, the length of ma.
        assertNull(editOffset(session, "你好ma", 1))
        assertEquals(1, editOffset(session, "你好ma", 3))
        session.moveCursor(9)
        assertEquals(2, session.cursorPosition)
    }
}
