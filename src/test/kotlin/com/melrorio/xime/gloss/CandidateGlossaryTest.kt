/*
 * Tests candidate glosses read from a table with one text and gloss per line, split by a tab. The
 * unit test loads a table file and checks annotate: a gloss fills an empty comment, is appended to
 * a non-empty one, and an unlisted candidate keeps its comment. The two keyboard tests write the
 * table where the downloaded model lives and type pinyin, one on hardware keys and one on screen.
 * They wait until the gloss shows beside the candidate in the IME window or under its character on
 * the expanded page. The table is read once per process, so installGloss always writes the same
 * contents.
 */
package com.melrorio.xime.gloss

import android.content.Context
import android.view.KeyEvent
import android.view.View
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CandidateGlossaryTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun rareCharactersGetTheirGlossAndOthersKeepTheirComment() {
        val file = File(folder.root, "gloss.tsv")
        file.writeText("龘\tdá 龙腾飞的样子\n你好\thello\n爨\tcuàn 烧火做饭\n")
        val table = CandidateGlossary.load(file)
        assertEquals("cuàn 烧火做饭", table.lookup("爨"))
        // For the two-character word, the comment "ni hao" and the gloss "hello" are joined by a
        // space. The last candidate is absent from the table, so "x" stays as it is.
        assertEquals(
            listOf("dá 龙腾飞的样子", "ni hao hello", "x"),
            CandidateGlossary.annotate(table, listOf("龘", "你好", "的"), listOf("", "ni hao", "x")),
        )
    }

    @Test
    @Config(qualifiers = "keysexposed-qwerty")
    fun theGlossOfTheDownloadedModelShowsBesideItsCandidateInTheKeyboardsWindow() {
        val host = ImeTestHost()
        val service = host.service
        installGloss(service)
        host.startInput()
        host.showInputView("hardware-toolbar")
        // Sends a down event and then an up event with the same meta state for each key.
        fun press(code: Int, meta: Int = 0) {
            service.onKeyDown(code, KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta))
            service.onKeyUp(code, KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta))
        }
        // Ctrl+Space is pressed only while ASCII mode is on, and the next line waits for native
        // mode to take effect.
        if (service.uiState.value.isAsciiMode) press(KeyEvent.KEYCODE_SPACE, KeyEvent.META_CTRL_ON)
        until("native mode") { !service.uiState.value.isAsciiMode }
        "nihao".forEach { press(KeyEvent.KEYCODE_A + (it - 'a')) }
        until({ service.candidateState.value }) {
            // Only nodes whose root view is the IME window's decor view count, so the same text
            // shown in another window would not pass.
            semanticsNodes().any { (it.root as View).rootView === service.window.window!!.decorView && it.text == "n\u01d0 h\u01ceo hello" }
        }
        press(KeyEvent.KEYCODE_ESCAPE)
    }

    @Test
    @Config(qualifiers = "w960dp-h1200dp")
    fun theGlossOfARareCharacterShowsUnderItOnTheOnScreenCandidatePage() {
        val host = ImeTestHost()
        installGloss(host.service)
        host.startInput()
        host.showInputView()
        until("the letter keys") { semanticsNodes().any { it.tag == "letter-key:m" } }
        host.leaveAsciiMode()
        "miao".forEach { tapTag("letter-key:$it") }
        val state = host.service.candidateState
        // Waits for the expand button as well as the composition before tapping it.
        until({ state.value }) { state.value.inputText == "miao" && semanticsNodes().any { it.tag == "bar:expand" } }
        tapTag("bar:expand")
        // 淼 on the page, its gloss under it.
        until({ state.value.expandedCandidates.take(20) }) {
            // The expanded candidate's children must be exactly the character followed by its
            // gloss, in that order.
            semanticsNodes().any { it.tag?.startsWith("expanded-candidate:") == true && it.children.map { c -> c.text } == listOf("\u6dfc", "mi\u01ceo \u5927\u6c34\u8fbd\u9614") }
        }
    }

    /** The gloss model as its download leaves it (the glossary is read once a process: one table for every test). */
    private fun installGloss(service: Context) = File(service.filesDir, "models/candidate-gloss").apply { mkdirs() }
        .resolve("cyime_gloss-v12.tsv").writeText("\u4f60\u597d\tn\u01d0 h\u01ceo hello\n\u6dfc\tmi\u01ceo \u5927\u6c34\u8fbd\u9614\n")
}
