package com.melrorio.xime.rime

import android.app.Application
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RimeEngineTest {
    companion object {
        /** One deployment per JVM: librime is set up once per process. */
        val userDir = File(System.getProperty("java.io.tmpdir"), "xime-rime-test-${ProcessHandle.current().pid()}")

        @BeforeClass @JvmStatic
        fun deployOnce() {
            assertTrue(RimeEngine.instance.start("/usr/share/rime-data", userDir.path))
        }
    }

    private val engine get() = RimeEngine.instance

    @Test
    fun nihaoGivesNihaoAndSelectingCommitsIt() {
        assertTrue(engine.switchSchema("luna_pinyin"))
        val result = engine.setInput("nihao")
        assertEquals("nihao", result.inputText)
        val index = result.candidates.indexOfFirst { it.text == "你好" }
        assertTrue(result.candidates.joinToString { it.text }, index >= 0)
        val committed = engine.selectCandidate(index)
        assertEquals("你好", committed.committedText)
        assertEquals("", committed.inputText)
    }

    @Test
    fun unknownSchemaIsRefusedAndEmptyInputHasNoCandidates() {
        assertTrue(engine.switchSchema("luna_pinyin"))
        assertFalse(engine.switchSchema("no_such_schema"))
        assertEquals("luna_pinyin", engine.getCurrentSchema())
        val result = engine.setInput("")
        assertEquals(0, result.candidates.size)
        assertEquals("", result.committedText)
    }

    @Test
    fun schemaSwitchAndSimplificationChangeTheResult() {
        assertTrue(engine.switchSchema("luna_pinyin"))
        engine.setOption("simplification", false)
        val traditional = engine.setInput("zhongguo").candidates.first().text
        engine.setOption("simplification", true)
        val simplified = engine.setInput("zhongguo").candidates.first().text
        assertNotEquals(traditional, simplified)
        assertTrue(engine.switchSchema("stroke"))
        assertNotEquals(simplified, engine.setInput("zhongguo").candidates.firstOrNull()?.text)
        engine.clearComposition()
    }
}
