/*
 * Robolectric tests of the caption feature against a real AsrInferenceService instance that setUp
 * binds, with the sensevoice model entry pointed at a tiny test model. Each test scripts the
 * microphone through ShadowAudioRecord, opens CaptionActivity pages that are recorded in pages,
 * and polls with idleUntil until the controller or the Compose semantics tree reaches the expected
 * state. Tests that record end by destroying their page and waiting for service.sessions to go
 * idle. tearDown then destroys any page still alive and clears CaptionFloat's static fields, so no
 * page, float or controller reaches the next test.
 */
package com.melrorio.xime.ui.caption

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.drag
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.service.AsrInferenceService
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.caption.KnownVoices
import java.io.File
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/**
 * Live captions, page side: CaptionController starts a session on AsrInferenceService's caption
 * binder, records the microphone (Robolectric's AudioRecord fed with tones made here) into it, and
 * the recognised lines (tiny CTC model: a low tone reads 你, a high tone 好) come back as the
 * controller's segments, the state the caption page and the float draw; CaptionActivity shows them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class CaptionControllerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: AsrInferenceService
    /**
     * Every page opened through openPage, so tearDown can destroy any page a failing test left
     * alive.
     */
    private val pages = mutableListOf<ActivityController<CaptionActivity>>()

    /**
     * Builds CaptionActivity with the given intent (null gives a plain launch), takes it through
     * setup to a resumed, visible page, and records its controller in pages.
     */
    private fun openPage(intent: Intent? = null) = Robolectric.buildActivity(CaptionActivity::class.java, intent).setup().also { pages += it }

    /**
     * A sine tone as 16 kHz signed 16-bit samples at 0.3 of full scale: tone(300.0, 0.6) gives
     * 9600 samples with a peak of about 9830.
     */
    private fun tone(hz: Double, seconds: Double) =
        ShortArray((16000 * seconds).toInt()) { (0.3 * sin(2 * PI * hz * it / 16000) * 32767).toInt().toShort() }

    /**
     * pos is local to this call, so each call starts a new recording from sample 0, and every
     * later read continues from the shared position.
     */
    private fun microphone(audio: ShortArray) {
        var pos = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(buffer: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Past the recording the room goes quiet, at about the pace of a real microphone.
                if (pos >= audio.size) { Thread.sleep(20); buffer.fill(0, offset, offset + size); return size }
                // At most what the caller asked for, so a short final read returns fewer samples
                // than size.
                val n = minOf(size, audio.size - pos)
                audio.copyInto(buffer, offset, pos, pos + n)
                pos += n
                return n
            }
        })
    }

    /** The page may record, its frames come as the clock moves (so its animations can't hold the looper), and the microphone hears 你好. */
    private fun hearHello() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowChoreographer.setPaused(true)
        // A frame an earlier test's composition left scheduled went with its looper.
        repostDroppedFrame()
        // The samples are 0.6 s of low tone, 4800 zero samples (0.3 s of silence at 16 kHz), then
        // 0.6 s of high tone.
        microphone(tone(300.0, 0.6) + ShortArray(4800) + tone(6000.0, 0.6))
    }

    /**
     * Each round advances the main looper's clock by 20 ms and sleeps 5 ms so work on other
     * threads can progress. After 180 s it returns without failing, which is why callers assert
     * afterwards.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 180_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Before
    fun setUp() {
        val model = ModelManager.getModel("sensevoice-multilingual-int8")!!
        // The directory of the test resources, found through tokens.txt on the classpath.
        val data = File(javaClass.getResource("/asr/tokens.txt")!!.toURI()).parentFile
        // Installs the model's first listed version from local files: tokens.txt maps to itself
        // and every other file the model names maps to tiny-ctc.onnx.
        ModelManager.installLocal(app, model, model.versions.first()) { File(data, if (it.name == "tokens.txt") "tokens.txt" else "tiny-ctc.onnx") }
        val intent = Intent(app, AsrInferenceService::class.java).setAction("com.melrorio.xime.service.CAPTION")
        service = Robolectric.buildService(AsrInferenceService::class.java, intent).create().get()
        // Any bindService with this CAPTION intent gets this instance's binder, so controllers
        // talk to the same service whose sessions the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, AsrInferenceService::class.java), service.onBind(intent))
    }

    @After
    fun tearDown() {
        // A test that fails half-way leaves its page, float and captions running (their sound ribbons ask for frames
        // without end, so the looper never idles again) and the float's state to the next.
        pages.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // CaptionFloat keeps its service, controller, page and page flag in static fields, so all
        // of them are reset here.
        CaptionFloat.service?.onDestroy()
        CaptionFloat.controller?.exit()
        CaptionFloat.controller = null
        CaptionFloat.service = null
        CaptionFloat.page = null
        CaptionFloat.pageAlive = false
        // Undoes the audio source and the paused frames that hearHello and microphone set.
        ShadowAudioRecord.clearSource()
        ShadowChoreographer.setPaused(false)
        // The service is destroyed last, after the controllers that used it have exited.
        service.onDestroy()
    }

    @Test
    fun spokenWordsBecomeCaptionLines() {
        // No page is opened in this test, so only the microphone is set up.
        microphone(tone(300.0, 0.6) + ShortArray(4800) + tone(6000.0, 0.6))
        val controller = CaptionController(app)
        assertEquals(CaptionLanguage.CHINESE, controller.language)
        // Taken before start so the first line's wallMs can be checked to fall inside the run.
        val before = System.currentTimeMillis()
        controller.start()
        // Error also stops the wait, so a failing start surfaces through the message assertion
        // instead of after 180 s.
        idleUntil { controller.segments.any { it.text == "你好" } || controller.status == CaptionController.Status.Error }
        assertEquals("", controller.message)
        assertEquals(CaptionController.Status.Listening, controller.status)
        assertEquals(listOf("你好"), controller.segments.map { it.text })
        assertTrue(controller.segments[0].wallMs in before..System.currentTimeMillis())
        assertTrue(controller.transcriptText().trimEnd().endsWith("你好"))
        controller.exit()
        // The status is Idle right after exit, while the service's sessions are polled until they
        // are idle.
        assertEquals(CaptionController.Status.Idle, controller.status)
        idleUntil { service.sessions.isIdle }
        assertTrue(service.sessions.isIdle)
    }

    /** A finger put down and lifted on the last drawn [text], once it shows. */
    private fun tapText(text: String) {
        idleUntil { semanticsNodes().any { it.text == text } }
        val node = semanticsNodes().last { it.text == text }
        // Taps at the centre of the node's bounds, in its root view's coordinates.
        tap(node.root as View, node.boundsInRoot.center.x, node.boundsInRoot.center.y)
    }

    /** The texts drawn on [view]'s window (windows of earlier tests stay listed). */
    private fun texts(view: View): List<String> =
        semanticsNodes().filter { (it.root as View).rootView === view }.mapNotNull { it.text }

    @Test
    fun captionPageShowsWhatIsSaid() {
        hearHello()
        val page = openPage()
        val activity = page.get()
        // startsWith also accepts a node whose text goes on past 你好.
        idleUntil { texts(activity.window.decorView).any { it.startsWith("你好") } }
        // If the line never appeared, the failure message lists every text drawn on the page.
        assertTrue(texts(activity.window.decorView).toString(), texts(activity.window.decorView).any { it.startsWith("你好") })
        assertEquals(CaptionController.Status.Listening, activity.controller.status)
        // Destroying the page is enough to stop captioning: the controller reads Idle at once.
        page.pause().stop().destroy()
        assertEquals(CaptionController.Status.Idle, activity.controller.status)
        idleUntil { service.sessions.isIdle }
    }

    @Test
    fun keyboardsCaptionButtonOpensCaptionsAndClosesThem() {
        hearHello()
        // The button shows while the caption plugin is active.
        SettingsPreferences.getPrefsPublic(app).edit().putBoolean("caption_plugin_active", true).commit()
        val host = ImeTestHost()
        // The caption action is put on the toolbar before input starts.
        host.service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("caption"), emptyList()))
        host.startInput()
        host.showInputView()
        tapTag("toolbar:caption")
        // The tap is recorded as a started intent, and the page is then built from that same
        // intent.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CaptionActivity::class.java.name, started.component!!.className)
        val page = openPage(started)
        idleUntil { page.get().controller.segments.any { it.text == "你好" } }
        assertEquals(CaptionController.Status.Listening, page.get().controller.status)
        // A second tap on the same button while captions run finishes the page.
        tapTag("toolbar:caption")
        assertTrue(page.get().isFinishing)
        page.pause().stop().destroy()
        assertEquals(CaptionController.Status.Idle, page.get().controller.status)
        host.service.onDestroy()
        idleUntil { service.sessions.isIdle }
    }

    @Test
    fun captionsLeftToTheFloatStopFromTheKeyboard() {
        hearHello()
        SettingsPreferences.getPrefsPublic(app).edit().putBoolean("caption_plugin_active", true).commit()
        // With background_float on, captions go on in a float after the page leaves.
        app.getSharedPreferences("caption_mode", Context.MODE_PRIVATE).edit().putBoolean("background_float", true).commit()
        val calls = Robolectric.buildService(CallCaptionService::class.java).create().get()
        // The system connects the accessibility service once the user turns it on.
        CallCaptionService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(calls)
        val page = openPage()
        val controller = page.get().controller
        idleUntil { controller.status == CaptionController.Status.Listening }
        // The page goes away while captions run: the float keeps them going.
        page.pause().stop().destroy()
        // The float is checked by identity: it holds the page's own controller, not a new one.
        idleUntil { CaptionFloat.controller === controller }
        assertEquals(CaptionController.Status.Listening, controller.status)
        // The float over other apps shows what is said.
        fun floatShows() = semanticsNodes().any { (it.root as View).rootView is ComposeView && it.text.orEmpty().startsWith("你好") }
        idleUntil { floatShows() }
        // If the check fails, the message dumps the controller state, the float's service and
        // every drawn text by root class.
        assertTrue("${controller.status} ${controller.message} ${controller.segments.map { it.text }} ${CaptionFloat.service} ${semanticsNodes().map { (it.root as View).rootView.javaClass.simpleName + ":" + it.text }}", floatShows())
        val host = ImeTestHost()
        host.service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("caption"), emptyList()))
        host.startInput()
        host.showInputView()
        tapTag("toolbar:caption")
        // From the keyboard, the tap stops the captions, clears the float and opens no page.
        assertEquals(CaptionController.Status.Idle, controller.status)
        assertEquals(null, CaptionFloat.controller)
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // Runs the float's removal before checking that the line is no longer drawn.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(floatShows())
        host.service.onDestroy()
        calls.onDestroy()
        idleUntil { service.sessions.isIdle }
    }

    /** The caption page with the line 你好, which the service's speaker tracker (whose model is not here) says is the first voice's. */
    private fun captionPageWithTheFirstSpeaker(): ActivityController<CaptionActivity> {
        hearHello()
        val page = openPage()
        val controller = page.get().controller
        idleUntil { controller.segments.any { it.text == "你好" } }
        // Calls the controller's callback as the service would, giving speaker 1 to the first
        // line. The id sent is the segment id modulo 10^18, so 2_000_000_000_000_000_007 gives 7.
        controller.client.callback!!.onSpeaker(1, controller.segments[0].id % 1_000_000_000_000_000L, true)
        // The line is drawn a character at a time: the page is ready once it shows whole.
        idleUntil { texts(page.get().window.decorView).let { "第 1 个人" in it && it.any { text -> text.startsWith("你好") } } }
        return page
    }

    @Test
    fun twoVoicesShowUnderTwoSpeakersAndAVoiceNamedIsKnownByItsNameNextTime() {
        // The speaker model in place (the tiny one tells a low voice from a high one): 你 said low, 好 said high.
        File(javaClass.getResource("/asr/tiny-speaker.onnx")!!.toURI())
            .copyTo(File(app.filesDir, "models/speaker-campplus-zh/3dspeaker_speech_campplus_sv_zh-cn_16k-common.onnx"))
        hearHello()
        val page = openPage()
        val controller = page.get().controller
        // Both speaker labels show once the tracker has split the two characters.
        idleUntil { texts(page.get().window.decorView).containsAll(listOf("第 1 个人", "第 2 个人")) }
        // Only confirmed segments are compared, and each character became its own line with its
        // own speaker.
        assertEquals(listOf("你" to 1, "好" to 2), controller.segments.filter { it.confirmed }.map { it.text to it.speakerId })

        tapText("第 1 个人")
        // The name is typed through the editor field's SetText action rather than by keys.
        semanticsNodes().last { it.tag == "speaker-name" }.config[SemanticsActions.SetText].action!!(AnnotatedString("王老师"))
        tapTag("speaker-remember")
        tapText("好")
        // The stored voice is read back from KnownVoices until exactly one name is held.
        idleUntil { KnownVoices.list(app).map { it.name } == listOf("王老师") }
        page.pause().stop().destroy()
        idleUntil { service.sessions.isIdle }

        // The next captioning knows the low voice by its name.
        microphone(tone(300.0, 0.6))
        val next = openPage()
        idleUntil { "王老师" in texts(next.get().window.decorView) }
        // Segments carry only a speaker id, and the name is looked up in the controller's speakers
        // list.
        assertEquals(listOf("你" to "王老师"), next.get().controller.segments.filter { it.confirmed }
            .map { seg -> seg.text to next.get().controller.speakers.first { it.id == seg.speakerId }.name })
        next.pause().stop().destroy()
        idleUntil { service.sessions.isIdle }
    }

    @Test
    fun aSpeakerTappedOnTheCaptionPageIsNamedThere() {
        val page = captionPageWithTheFirstSpeaker()
        val controller = page.get().controller
        val decor = page.get().window.decorView
        tapText("第 1 个人")
        val name = semanticsNodes().last { it.tag == "speaker-name" }
        name.config[SemanticsActions.SetText].action!!(AnnotatedString("王老师"))
        tapText("好")
        idleUntil { "王老师" in texts(decor) }
        // The one speaker came from the callback in captionPageWithTheFirstSpeaker, since no
        // speaker model is installed in this test.
        assertEquals(listOf("王老师" to true), controller.speakers.map { it.name to it.named })
        page.pause().stop().destroy()
        idleUntil { service.sessions.isIdle }
    }

    @Test
    fun aLineTappedOnTheCaptionPageAsksWhoSaidIt() {
        val page = captionPageWithTheFirstSpeaker()
        val controller = page.get().controller
        // The tracker has heard a second voice.
        controller.ensureSpeaker(2)
        // The OnClick action sits on the line's row, which is found through a child node's text.
        val line = semanticsNodes().last { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null && node.children.any { it.text.orEmpty().startsWith("你好") }
        }
        // The row's click action is invoked directly instead of tapping at coordinates.
        line.config[SemanticsActions.OnClick].action!!()
        idleUntil { semanticsNodes().any { it.text == "这句话是谁说的？" } }
        val second = semanticsNodes().last { it.text == "第 2 个人" }
        tap(second.root as View, second.boundsInRoot.center.x, second.boundsInRoot.center.y)
        // The choice of speaker 2 reaches segments[0] only after the looper runs.
        idleUntil { controller.segments[0].speakerId == 2 }
        assertEquals(2, controller.segments[0].speakerId)
        // Answering closes the question.
        assertFalse(semanticsNodes().any { it.text == "这句话是谁说的？" })
        page.pause().stop().destroy()
        idleUntil { service.sessions.isIdle }
    }

    @Test
    fun pullingTheCaptionsDownStartsANewSegment() {
        hearHello()
        // The chat view, whose list hands a pull past its top on.
        app.getSharedPreferences("caption_mode", Context.MODE_PRIVATE).edit().putBoolean("timeline", false).commit()
        val page = openPage()
        val controller = page.get().controller
        idleUntil { controller.segments.any { it.text == "你好" } }
        val view = page.get().window.decorView
        // Drags straight down from 25% to 95% of the view's height through 21 evenly spaced points
        // (0..20).
        drag(view, (0..20).map { view.width / 2f to view.height * (0.25f + 0.7f * it / 20) })
        assertEquals("已开始新的一段，刚才的字幕已保存", ShadowToast.getTextOfLatestToast())
        // Only confirmed lines go with the old segment; the line still being heard stays.
        assertEquals(listOf("你好"), controller.segments.filter { !it.confirmed }.map { it.text })
        page.pause().stop().destroy()
        idleUntil { service.sessions.isIdle }
    }

    @Test
    fun copyAllInTheCaptionRecordsPutsTheTranscriptOnTheClipboard() {
        hearHello()
        val page = openPage()
        val controller = page.get().controller
        idleUntil { controller.segments.any { it.text == "你好" } }
        // The service confirms the line; the page saves it a little later.
        controller.client.callback!!.onSegment(controller.segments[0].id % 1_000_000_000_000_000L, "你好", 0, 1200, -1, true, null)
        // savedWhere becomes non-null once the page has written the confirmed line.
        idleUntil { controller.savedWhere != null }
        tapText("记录")
        idleUntil { semanticsNodes().any { it.text == "复制全部" } }
        tapText("复制全部")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!
        // The clipboard holds exactly what transcriptText returns.
        assertEquals(controller.transcriptText(), clip.getItemAt(0).text.toString())
        assertTrue(clip.getItemAt(0).text.trimEnd().endsWith("你好"))
        assertEquals("已复制全部字幕", ShadowToast.getTextOfLatestToast())
        // The records sheet has closed after copying.
        assertFalse(semanticsNodes().any { it.text == "字幕记录" })
        page.pause().stop().destroy()
        idleUntil { service.sessions.isIdle }
    }

    /** Downloads as MediaStore keeps it: one caption saved the day before. */
    class SavedDownloads : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores its arguments and returns one row: date_modified is in seconds, 86400 s before
         * now, and _size is 2048 bytes.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            android.database.MatrixCursor(arrayOf("_id", "_display_name", "date_modified", "_size")).apply {
                addRow(arrayOf<Any>(7L, "字幕_昨天.txt", System.currentTimeMillis() / 1000 - 86_400, 2048L))
            }
        override fun openFile(uri: android.net.Uri, mode: String): android.os.ParcelFileDescriptor {
            // Every open rewrites the same one-line file in the cache and opens it read only.
            val file = File(context!!.cacheDir, "saved.txt").apply { writeText("说话的人  09:30:00  明天见\n") }
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
        }
        override fun getType(uri: android.net.Uri): String? = null
        /**
         * Writes do nothing, returning no uri and 0 rows.
         */
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    @Test
    fun anEarlierCaptionOpensFromTheCaptionRecords() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowChoreographer.setPaused(true)
        repostDroppedFrame()
        // An empty recording, so the source plays only silence from the first read.
        microphone(ShortArray(0))
        // Registered under the media authority, so MediaStore queries reach SavedDownloads.
        Robolectric.setupContentProvider(SavedDownloads::class.java, "media")
        val page = openPage()
        tapText("记录")
        tapText("以前的字幕")
        // The entry ends with an ideographic space (U+3000) and the size, 2048 bytes shown as 2
        // KB.
        idleUntil { semanticsNodes().any { it.text.orEmpty().endsWith("\u30002 KB") } }
        val item = semanticsNodes().lastOrNull { it.text.orEmpty().endsWith("\u30002 KB") }
        assertTrue(semanticsNodes().mapNotNull { it.text }.toString(), item != null)
        tapText(item!!.text!!)
        // The opened caption is titled by its file name without .txt.
        idleUntil { semanticsNodes().any { it.text == "字幕_昨天" } }
        // The whole file text, trailing newline included, shows as one node.
        assertTrue(semanticsNodes().any { it.text == "说话的人  09:30:00  明天见\n" })
        page.pause().stop().destroy()
        idleUntil { service.sessions.isIdle }
    }

    @Test
    fun captionSearchFindsASavedLineAndOpensItsCaption() {
        hearHello()
        Robolectric.setupContentProvider(SavedDownloads::class.java, "media")
        val page = openPage()
        idleUntil { page.get().controller.segments.any { it.text == "你好" } }
        tapText("记录")
        tapText("搜索字幕")
        idleUntil { semanticsNodes().any { it.config.getOrNull(SemanticsActions.SetText) != null } }
        // The query is typed through the last editable node's SetText action.
        semanticsNodes().last { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!(AnnotatedString("明天"))
        // Only the saved caption holds the word; this session's 你好 is not among the results.
        tapText("说话的人  09:30:00  明天见")
        idleUntil { semanticsNodes().any { it.text == "字幕_昨天" } }
        assertFalse(semanticsNodes().any { it.text == "这次" })
        page.pause().stop().destroy()
        idleUntil { service.sessions.isIdle }
    }
}
