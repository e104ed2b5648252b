package com.melrorio.xime.stats

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Typing statistics: commits and picks are counted, saved to typing_stats.txt and read back. */
@RunWith(RobolectricTestRunner::class)
class TypingStatsTest {
    @Test
    fun commitsAndPicksAreCountedSavedAndReadBack() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // One object per test JVM keeps the first app it was given (an earlier test's keyboard,
        // whose files are gone) and its counts: start it afresh on this app.
        for ((name, value) in listOf("appContext" to null, "loaded" to false)) {
            TypingStats::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        TypingStats.data = TypingStatsData()
        TypingStats.init(context)
        TypingStats.onCandidatePicked(0, "nihap=nihao")
        TypingStats.onCommit("你好 呀", false, TypingStatsData.Source.KEYBOARD, true, TypingStatsCombo("kb/zh/qwerty", "全拼"))
        TypingStats.onCommit("说话", false, TypingStatsData.Source.VOICE, false)

        val stats = TypingStats.snapshot(context)
        val today = TypingStats.today()
        assertEquals(5L, stats.chars(today))
        assertEquals(3L, stats.sources[TypingStatsData.Source.KEYBOARD.ordinal])
        assertEquals(2L, stats.sources[TypingStatsData.Source.VOICE.ordinal])
        assertEquals(1L, stats.fixes[TypingStatsData.Fix.REPLACE.ordinal])
        assertEquals(1L, stats.wrongPairs[('p' - 'a') * 26 + ('o' - 'a')])
        assertEquals(listOf("kb/zh/qwerty", "voice"), stats.comboList().map { it.id })

        val file = File(context.filesDir, "typing_stats.txt")
        val deadline = System.currentTimeMillis() + 60_000L
        while (System.currentTimeMillis() < deadline && !(file.isFile && TypingStatsData.decode(file.readText()).chars(today) == 5L)) {
            Thread.sleep(20)
        }
        assertTrue(file.isFile)
        assertEquals(stats.encode(), TypingStatsData.decode(file.readText()).encode())
    }
}
