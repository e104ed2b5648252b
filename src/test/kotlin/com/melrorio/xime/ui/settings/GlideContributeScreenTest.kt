/*
 * Robolectric tests for the glide contribution screen and the word deck it prompts for. The screen
 * tests host GlideContributeScreen in a bare ComponentActivity, turn on automatic contribution and
 * then feed hand-built strokes through GlideSampleRecorder.listener, which must be set by then.
 * Each stroke is written as one JSON line to glide_contribute/samples.jsonl under the word shown,
 * and the prompt moves to the next deck word. The third test checks how each mode turns the user's
 * own text into deck items.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.glide.GlideSampleRecorder
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GlideContributeScreenTest {
    @Test
    fun aGlideOnTheKeyboardIsRecordedForTheShownWordAndTheNextWordFollows() {
        freshViewModelFactory()
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Built with the mode and flag the screen opens on, so deck[0] is the word the prompt
        // below shows first.
        val deck = glideContributeDeck(activity, GlideContributeMode.English, false)
        activity.setContent { GlideContributeScreen(onBack = {}) }
        waitFor { "请滑出 " + deck[0].word in texts() }

        // The page's switch turns English glide typing on where the keyboard reads it.
        click(node { it.tag == "settings-toggle:英文滑行输入" })
        // The switch is checked twice: as the keyboard geometry reads it, and as the raw
        // glide_typing_v2 preference.
        waitFor { SplitKeyboardGeometry.read(activity).glideTyping }
        assertTrue(SettingsPreferences.getPrefsPublic(activity).getBoolean("glide_typing_v2", false))

        click(node { it.tag == "settings-toggle:自动贡献" })
        // A two-key qwerty map for the stroke below, whose two points have xs 5 and 85, ys 5 and
        // 5, and times 0 and 120 ms.
        val keys = mapOf('h' to LetterKeyRect(0f, 0f, 10f, 10f), 'o' to LetterKeyRect(80f, 0f, 10f, 10f))
        // !! fails the test if the screen has not set the listener.
        GlideSampleRecorder.listener!!(GlideSampleRecorder.Stroke("qwerty", keys, floatArrayOf(5f, 85f), floatArrayOf(5f, 5f), longArrayOf(0L, 120L)))
        // The prompt moving to deck[1] shows the stroke was taken for deck[0].
        waitFor { "请滑出 " + deck[1].word in texts() }
        val samples = File(activity.filesDir, "glide_contribute/samples.jsonl")
        // The status line must read 1 uploaded and 0 waiting before the file is read.
        waitFor { samples.exists() && "已上传 1 条，待传 0 条" in texts() }
        // single means exactly one line was written for one stroke.
        val sample = JSONObject(samples.readLines().single())
        assertEquals(deck[0].word, sample.getString("word"))
        assertEquals("qwerty", sample.getString("layout"))
        // One x per stroke point: two points give two xs.
        assertEquals(2, sample.getJSONArray("xs").length())
        // The position is kept, so the page opens on the next word again.
        assertEquals(1, GlideContributeMode.prefs(activity).getInt(GlideContributeMode.English.positionKey(false), 0))
    }

    @Test
    fun aSecondGlideBeforeTheFirstIsWrittenSavesEachSampleOnce() {
        freshViewModelFactory()
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val deck = glideContributeDeck(activity, GlideContributeMode.English, false)
        activity.setContent { GlideContributeScreen(onBack = {}) }
        waitFor { "请滑出 " + deck[0].word in texts() }
        click(node { it.tag == "settings-toggle:自动贡献" })
        val keys = mapOf('h' to LetterKeyRect(0f, 0f, 10f, 10f), 'o' to LetterKeyRect(80f, 0f, 10f, 10f))
        // The same stroke is sent twice; the screen attaches each one to the word it is prompting.
        val stroke = GlideSampleRecorder.Stroke("qwerty", keys, floatArrayOf(5f, 85f), floatArrayOf(5f, 5f), longArrayOf(0L, 120L))
        // The second word is glided before the first one's write has run.
        GlideSampleRecorder.listener!!(stroke)
        // Sent right after the first, without waiting, so the two writes can overlap.
        GlideSampleRecorder.listener!!(stroke)
        val samples = File(activity.filesDir, "glide_contribute/samples.jsonl")
        // Both samples must be counted as uploaded with none waiting.
        waitFor { "已上传 2 条，待传 0 条" in texts() }
        // The two writes may land in either order; each sample is saved once.
        assertEquals(listOf(deck[0].word, deck[1].word).sorted(), samples.readLines().map { JSONObject(it).getString("word") }.sorted())
    }

    @Test
    fun ownWordsAreLookedUpInPinyinForChineseAndKeptAsLettersForEnglish() {
        // Only deck building is checked here, so no page is shown.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // For Chinese, 你好 becomes pinyin nihao with its word and abc stays as letters, while the
        // other words and A1 add nothing.
        GlideContributeMode.Chinese.setOwnText(activity, "你好，abc 不在表里的词 A1")
        // For English, Hello becomes lowercase hello, and 你好 and x add nothing.
        GlideContributeMode.English.setOwnText(activity, "Hello 你好 x")
        // A one-argument DeckItem holds the code alone, as English and letter-only items are
        // built.
        assertEquals(listOf(DeckItem("nihao", "你好"), DeckItem("abc")), glideContributeDeck(activity, GlideContributeMode.Chinese, true))
        assertEquals(listOf(DeckItem("hello")), glideContributeDeck(activity, GlideContributeMode.English, true))
    }
}
