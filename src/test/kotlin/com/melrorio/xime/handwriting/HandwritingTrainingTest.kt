/*
 * Drives the handwriting training and contribution flow two ways: by opening MainActivity on a
 * page named in EXTRA_PAGE and clicking tagged nodes, and by calling HandwritingTrainingViewModel
 * directly. Samples are kept one JSON object per line in handwriting_training/samples.jsonl.
 * Upload tests point the "handwriting_contribute" preferences' upload_url at a MockWebServer,
 * unzip the posted body and check uploaded_lines, the count of sample lines sent so far. Replies
 * are queued and the server started before anything uploads, and the files and preferences are
 * written before the page or view model exists.
 */
package com.melrorio.xime.handwriting

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.content.Intent
import com.melrorio.xime.MainActivity
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import java.util.zip.GZIPInputStream
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.handwriting.training.BuiltinTrainingPrompts
import com.melrorio.xime.handwriting.training.TrainingPoint
import com.melrorio.xime.handwriting.training.TrainingPromptType
import com.melrorio.xime.handwriting.training.TrainingStroke
import com.melrorio.xime.ui.settings.HandwritingTrainingViewModel
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import com.melrorio.xime.ui.settings.TrainingEvent
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class HandwritingTrainingTest {
    /**
     * A new server for each test, because JUnit builds a fresh instance per test; its queued
     * replies answer requests in order.
     */
    private val server = MockWebServer()
    /**
     * Only the tests that open a page set this; otherwise it stays null and the safe calls in
     * tearDown do nothing.
     */
    private var activity: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        activity?.pause()?.stop()?.destroy()
        server.close()
    }

    /** On the contribute page, 上传样本 asks for the CC0 licence once, then posts the samples written. */
    @Test
    fun uploadAsksForTheLicenceThenPostsTheSamples() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The single reply is queued before start, so the one upload gets it.
        server.enqueue(MockResponse.Builder().body("""{"ok":true,"count":1}""").build())
        server.start()
        // The server's URL is only known after start; commit puts it on disk before the page is
        // built.
        app.getSharedPreferences("handwriting_contribute", 0).edit().putString("upload_url", server.url("/upload").toString()).commit()
        File(app.filesDir, "handwriting_training").mkdirs()
        // One sample line, so a complete upload moves uploaded_lines to 1.
        File(app.filesDir, "handwriting_training/samples.jsonl").writeText("""{"id":"s1","label":"永"}""" + "\n")
        SettingsPreferences.getPrefsPublic(app).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        activity = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "handwriting_contribute"),
        ).setup()

        click(node { it.tag == "training-upload" })
        // The licence dialog's agree button; the post below comes only after it.
        click(node { it.text == "同意" })
        // takeRequest waits for the post. The body is gzip-compressed, and with one sample the
        // trimmed text parses as one JSON object carrying the licence.
        val posted = JSONObject(GZIPInputStream(server.takeRequest().body!!.toByteArray().inputStream()).reader().readText().trim())
        assertEquals("CC0-1.0", posted.getString("license"))
        // The counter is written after the reply arrives, so the test polls for it.
        waitFor { app.getSharedPreferences("handwriting_contribute", 0).getInt("uploaded_lines", 0) == 1 }
        // The stored licence is what lets a later upload skip the question.
        assertEquals("CC0-1.0", app.getSharedPreferences("handwriting_contribute", 0).getString("accepted_license", null))
    }

    /** A second upload sends only the samples written since the first. */
    @Test
    fun aSecondUploadSendsOnlyTheSamplesWrittenSinceTheFirst() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // One reply for each of the two upload calls below.
        repeat(2) { server.enqueue(MockResponse.Builder().body("""{"ok":true,"count":1}""").build()) }
        server.start()
        app.getSharedPreferences("handwriting_contribute", 0).edit().putString("upload_url", server.url("/upload").toString()).commit()
        val samples = File(app.filesDir, "handwriting_training/samples.jsonl")
        samples.parentFile!!.mkdirs()
        samples.writeText("""{"id":"s1","label":"永"}""" + "\n")
        val model = HandwritingTrainingViewModel(app, false)
        // runBlocking returns only after the first upload, so uploaded_lines is already 1 when s2
        // is appended.
        runBlocking { model.uploadContributions() }
        samples.appendText("""{"id":"s2","label":"和"}""" + "\n")
        runBlocking { model.uploadContributions() }
        server.takeRequest()
        // Read line by line, because the body holds one JSON object per sample line.
        val second = GZIPInputStream(server.takeRequest().body!!.toByteArray().inputStream()).reader().readLines()
        // Blank lines are dropped before parsing; only s2 is left, since the first line was
        // already counted as sent.
        assertEquals(listOf("s2"), second.filter(String::isNotBlank).map { JSONObject(it).getString("id") })
        // A total over both uploads: 1 line, then 1 more, gives 2.
        assertEquals(2, app.getSharedPreferences("handwriting_contribute", 0).getInt("uploaded_lines", 0))
    }

    /** On the training page a text file chosen as the bank gives the prompts, its characters one at a time. */
    @Test
    fun aTextFileChosenAsTheBankGivesThePrompts() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Four characters give four prompts in order, the first being 永.
        val bank = File(app.cacheDir, "bank.txt").apply { writeText("永和九年") }
        SettingsPreferences.getPrefsPublic(app).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        activity = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "handwriting_training"),
        ).setup()
        click(node { it.tag == "training-text-file" })
        val screen = shadowOf(activity!!.get())
        // Answers the picker opened by the click with the bank file, as if the user had chosen it.
        screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(bank)))
        // The bank is read after the result arrives, so the test waits for the prompt node to show
        // it.
        waitFor { node { it.tag == "training-prompt" }.text == "永" }
    }

    @Test
    fun writtenPromptIsKeptAsASampleAndSharedAsAFile() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val model = HandwritingTrainingViewModel(app, false)
        val prompt = BuiltinTrainingPrompts.prompts(TrainingPromptType.Latin).first()
        // Times 0 and 120 ms; the x of 1.234 checks how coordinates are rounded when saved.
        val stroke = TrainingStroke(listOf(TrainingPoint(1.234f, 2f, 0L), TrainingPoint(30f, 40f, 120L)), "stylus")
        runBlocking { model.checkAttempt(prompt, 300f, 300f, 0f, listOf(stroke)) }

        val sample = JSONObject(File(app.filesDir, "handwriting_training/samples.jsonl").readLines().single())
        assertEquals(prompt.label, sample.getString("label"))
        // 1.234 is saved as 1.23, while 2.0 and time 0 are written without decimals, so
        // coordinates keep at most two places.
        assertEquals("[[1.23,2,0],[30,40,120]]", sample.getJSONArray("strokes").getJSONObject(0).getJSONArray("points").toString())

        val events = ArrayList<TrainingEvent>()
        // Launched before export so the collector is already waiting when export sends its event.
        model.viewModelScope.launch { events += model.events.first() }
        model.export(true)
        waitFor { events.isNotEmpty() }
        val shared = (events.single() as TrainingEvent.Share).uri
        // The URI's authority is the package name plus ".fileprovider".
        assertEquals(app.packageName + ".fileprovider", shared.authority)
        val exported = File(app.cacheDir, "handwriting-export").listFiles()!!.single()
        assertTrue(shared.path!!.endsWith(exported.name))
        // Export copies the stored sample line unchanged.
        assertEquals(sample.toString(), JSONObject(exported.readLines().single()).toString())
    }
}
