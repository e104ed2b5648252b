package com.melrorio.xime.rime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FourteenKeyTest {
    @Test
    fun pairedKeyTapsOfNihaoGiveNihao() {
        RimeTestData.prepare()
        val engine = RimeEngine.instance
        assertTrue(engine.switchSchema("pinyin_14jian"))
        val keys = "nihao".map { MergedLetterInput.tapValue(it.toString(), it.toString(), merged = true, upper = false) }
        assertEquals("bugao", keys.joinToString(""))
        val result = engine.setInput(keys.joinToString(""))
        assertTrue(result.candidates.joinToString { it.text }, result.candidates.any { it.text == "你好" })
        // Off the merged layout a tap types its own letter.
        assertEquals("n", MergedLetterInput.tapValue("n", "n", merged = false, upper = false))
        engine.clearComposition()
        assertTrue(engine.switchSchema("luna_pinyin"))
    }
}
