package com.melrorio.xime.gloss

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CandidateGlossaryTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun rareCharactersGetTheirGlossAndOthersKeepTheirComment() {
        val file = File(folder.root, "gloss.tsv")
        file.writeText("龘\tdá 龙腾飞的样子\n你好\thello\n爨\tcuàn 烧火做饭\n")
        val table = CandidateGlossary.load(file)
        assertEquals("cuàn 烧火做饭", table.lookup("爨"))
        assertEquals(
            listOf("dá 龙腾飞的样子", "ni hao hello", "x"),
            CandidateGlossary.annotate(table, listOf("龘", "你好", "的"), listOf("", "ni hao", "x")),
        )
    }
}
