/*
 * Checks SetupGuidePlanner against one device description, built by facts with only the online
 * flag varying, and one set of answers: voice used often, flypy double pinyin, the flat/retroflex
 * fuzzy habit and the 14-key keyboard. The plan lists models to keep, fetch or remove, the bytes
 * to download, and the input changes.
 */
package com.melrorio.xime.model

import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.settings.CandidateRightKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The setup guide's plan from device facts and answers: models kept, fetched or removed, and the typing setup. */
@RunWith(RobolectricTestRunner::class)
class SetupGuidePlanTest {
    /**
     * Positional arguments; among them zipformer-zh-int8 comes with 150 MB, paraformer-zh-en-int8
     * and t9-ngram with 230 MB and 110 MB, and nl is among the fuzzy rules.
     */
    private fun facts(online: Boolean) = SetupFacts(
        2, PerformanceTier.MEDIUM, "手机", 8L shl 30, 8, 2_800_000L, null, null, "中文", 20L shl 30,
        online, false, false, true, false, false, false,
        mapOf("zipformer-zh-int8" to 150_000_000L), emptySet(), mapOf("paraformer-zh-en-int8" to 230_000_000L, "t9-ngram" to 110_000_000L),
        TypingWay.FULL_PINYIN, "全拼", null, KeyboardWay.QWERTY, "26 键",
        LinkedHashSet(), emptyList(), false, false, false, true,
        linkedSetOf("nl"), null, false, emptyList(), CandidateRightKey.EXPAND, null,
    )

    private val answers = SetupAnswers(
        VoiceUse.OFTEN, true, false, TypingWay.DOUBLE_PINYIN, "double_pinyin_flypy", setOf(FuzzyHabit.FLAT_RETROFLEX),
        KeyboardWay.K14, false, "wubi86", emptySet(), CandidateRightKey.EXPAND,
    )

    @Test
    fun onlinePlanFetchesVoiceAndT9AndRemovesUnusedVoice() {
        val plan = SetupGuidePlanner.plan(facts(online = true), answers)
        assertEquals("paraformer-sensevoice", plan.voiceMode)
        assertEquals("t9-ngram", plan.t9Model)
        assertEquals(listOf("paraformer-zh-en-int8", "sensevoice-multilingual-int8", "t9-ngram"), plan.keep.map { it.id })
        assertTrue(plan.keep.all { it.source == 3 })
        // sensevoice has no size in the facts, so only paraformer and t9-ngram count: 230 + 110 =
        // 340 million bytes.
        assertEquals(230_000_000L + 110_000_000L, plan.downloadBytes)
        assertEquals(listOf("zipformer-zh-int8"), plan.remove.map { it.id })
        // flypy double pinyin on the 14-key keyboard becomes its _14jian schema.
        assertEquals("double_pinyin_flypy_14jian", plan.input.switchTo)
        // The flat/retroflex habit turns on z, c and s, while nl, listed in the facts, is turned
        // off.
        assertEquals(linkedSetOf("z", "c", "s"), plan.input.fuzzyOn)
        assertEquals(linkedSetOf("nl"), plan.input.fuzzyOff)
        assertTrue(plan.input.keyHintsOn)
    }

    @Test
    fun offlineStreamingVoiceFallsBackAndUnfetchableModelsBecomeNotes() {
        val plan = SetupGuidePlanner.plan(facts(online = false), answers)
        // Offline the mode is sensevoice alone, which can't be fetched and so is left as a note.
        assertEquals("sensevoice-multilingual-int8", plan.voiceMode)
        assertEquals(emptyList<String>(), plan.keep.map { it.id })
        assertEquals(listOf("sensevoice-multilingual-int8"), plan.notes.map { it.id })
        assertEquals(0L, plan.downloadBytes)
    }

    @Test
    fun doublePinyinOnTheNineKeyKeyboardSwitchesToT9PinyinWithoutDoublePinyinKeyHints() {
        // Only the keyboard changes, to T9.
        val plan = SetupGuidePlanner.inputPlan(facts(online = true), answers.copy(keyboard = KeyboardWay.T9))
        assertEquals("t9_pinyin", plan.switchTo)
        assertFalse(plan.keyHintsOn)
    }
}
