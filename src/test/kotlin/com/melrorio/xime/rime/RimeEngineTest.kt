/*
 * Exercises RimeEngine on the shared test data, starting each test from luna_pinyin. Tests that
 * switch schema or leave a composition clear it at the end, because the engine instance lives for
 * the whole process. The tests cover committing a candidate, T9 digits, refused schemas,
 * simplification, revision-checked pinning, glide previews and sentence words.
 */
package com.melrorio.xime.rime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RimeEngineTest {
    /**
     * Declared as a getter, so each use reads RimeEngine.instance afresh.
     */
    private val engine get() = RimeEngine.instance

    @Before
    fun prepare() {
        RimeTestData.prepare()
        assertTrue(engine.switchSchema("luna_pinyin"))
    }

    @Test
    fun nihaoGivesNihaoAndSelectingCommitsIt() {
        val result = engine.setInput("nihao")
        assertEquals("nihao", result.inputText)
        // If 你好 is absent, the assertion message below lists every candidate.
        val index = result.candidates.indexOfFirst { it.text == "你好" }
        assertTrue(result.candidates.joinToString { it.text }, index >= 0)
        val committed = engine.selectCandidate(index)
        assertEquals("你好", committed.committedText)
        assertEquals("", committed.inputText)
    }

    @Test
    fun t9DigitsGiveCandidatesOfThatReading() {
        assertTrue(engine.getAvailableSchemas().contains("t9_pinyin"))
        assertTrue(engine.switchSchema("t9_pinyin"))
        val result = engine.setInput("64426")
        assertTrue(result.candidates.joinToString { it.text }, result.candidates.any { it.text == "你好" })
        engine.clearComposition()
    }

    @Test
    fun unknownSchemaIsRefusedAndEmptyInputHasNoCandidates() {
        assertFalse(engine.switchSchema("no_such_schema"))
        // A refused switch leaves the current schema in place.
        assertEquals("luna_pinyin", engine.getCurrentSchema())
        val result = engine.setInput("")
        assertEquals(0, result.candidates.size)
        assertEquals("", result.committedText)
    }

    @Test
    fun schemaSwitchAndSimplificationChangeTheResult() {
        // The same code looked up with the option off and then on gives different first
        // candidates. The stroke schema may give no candidate at all for the code, hence
        // firstOrNull.
        engine.setOption("simplification", false)
        val traditional = engine.setInput("zhongguo").candidates.first().text
        engine.setOption("simplification", true)
        val simplified = engine.setInput("zhongguo").candidates.first().text
        assertNotEquals(traditional, simplified)
        assertTrue(engine.switchSchema("stroke"))
        assertNotEquals(simplified, engine.setInput("zhongguo").candidates.firstOrNull()?.text)
        engine.clearComposition()
    }

    @Test
    fun pinnedCandidateComesFirstAndStaleRevisionIsRefused() {
        val shown = engine.setInput("shi")
        engine.pageDown()
        val deep = engine.pageDown().candidates.first().text
        // A pin carries an engine revision. The revision from shown, taken before the two pageDown
        // calls, is refused; a fresh setInput gives a current revision that is accepted. After
        // that, the deep candidate comes first and commits at index 0.
        assertFalse(engine.setCandidatePinnedAtRevision(deep, true, shown.engineRevision))
        val current = engine.setInput("shi")
        assertTrue(engine.setCandidatePinnedAtRevision(deep, true, current.engineRevision))
        val pinned = engine.setInput("shi")
        assertEquals(deep, pinned.candidates.first().text)
        assertEquals(deep, engine.selectCandidate(0).committedText)
        // Removing the pin restores the default order for later tests.
        assertTrue(engine.unpinCode("shi", deep))
        assertTrue(engine.listPins().none { it.text == deep })
        engine.clearComposition()
    }

    @Test
    fun glidePreviewLooksTheCodeUpAtTheCaretOnlyForTheShownRevision() {
        val shown = engine.setInput("ni")
        // With the shown revision, ni plus hao is previewed as nihao while the composition stays
        // "ni" and its revision stays current. After setInput("wo") that revision is stale, so the
        // preview returns null.
        val preview = engine.glidePreview("hao", shown.engineRevision)!!
        assertEquals("nihao", preview.inputText)
        assertTrue(preview.candidates.any { it.text == "你好" })
        // The composition shown stays as it is, and so do its candidates.
        assertEquals("ni", engine.readPinyinEditSnapshot()[0])
        assertTrue(engine.isCandidateRevisionCurrent(shown.engineRevision))
        engine.setInput("wo")
        assertEquals(null, engine.glidePreview("men", shown.engineRevision))
        engine.clearComposition()
    }

    @Test
    fun aWordOfTheSentenceCanBeChosenAgainFromItsCode() {
        // The first sentence of shijie splits into more than one word, 世界 among them; an empty
        // code gives null.
        val words = engine.firstSentenceWords("shijie")!!.words.map { it.text }
        assertTrue(words.toString(), "世界" in words && words.size > 1)
        assertEquals(null, engine.firstSentenceWords(""))
    }
}
