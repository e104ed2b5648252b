/*
 * Runs one live caption session: it loads a speech model for the chosen language, drives the
 * recorder, and turns the recorder's callbacks into observable state for the screen. Recorder
 * callbacks arrive off the main thread and post their work to the main handler. There,
 * applySegmentUpdate merges each partial or final segment into the transcript map and the ordered
 * segment list, assigns speakers, and schedules saving. start, pause, hold, fail and exit move
 * status between the values of Status. Each of these except fail stops the recorder and queues its
 * follow-up on the single io thread. start, pause, hold and exit also bump sessionEpoch, and start
 * hands the new value to its session task. The text for export comes from the archive plus the
 * live list through lineOf, and writeTranscript saves it either through MediaStore Downloads or to
 * the app's external Downloads folder.
 */
package com.melrorio.xime.ui.caption

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.media.AudioManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.MediaStore
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.service.CaptionInferenceClient
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.caption.CaptionRecorder
import com.melrorio.xime.speech.caption.CaptionTranscript
import com.melrorio.xime.speech.caption.KnownVoices
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Returns Nothing by throwing IllegalStateException with the message, so it can end an elvis chain
 * in captionMode.
 */
private fun reportMissing(msg: String): Nothing = error(msg)

/**
 * Holds a caption session: the recorder, the live segments and speakers, and the saved
 * transcript file.
 */
class CaptionController(wrapper: ContextWrapper) {
    // Keeps the application context, which outlives the wrapper passed in.
    val app: Context = wrapper.applicationContext
    // Recorder callbacks post all their Compose state changes through this handler, so state is
    // only mutated on the main thread.
    val main = Handler(Looper.getMainLooper())
    /** Single-thread executor for blocking caption work. */
    val io = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "caption-io") }
    /** Scope for model downloads. */
    val scope = CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO)
    // Keys read or written here include font, dark, timeline, auto_save, name_alert,
    // name_alert_names, keep_three_days and reply_flipped.
    val prefs: SharedPreferences = app.getSharedPreferences("caption_mode", Context.MODE_PRIVATE)
    val client = CaptionInferenceClient(app)
    val flipMemory = FlipMemory(prefs)

    var replyFlipped by mutableStateOf(prefs.getBoolean("reply_flipped", false))

    /** Starts in the system language when it is supported, otherwise Chinese. */
    var language by mutableStateOf(
        wrapper.resources.configuration.locales.get(0)?.toLanguageTag()
            ?.substringBefore('-')?.substringBefore('_')?.lowercase(Locale.ROOT)
            .let { code -> CaptionLanguage.supported.firstOrNull { it.id == code } }
            ?: CaptionLanguage.CHINESE
    )
    /** Per-language model download status. */
    val languageDownloads = mutableStateMapOf<CaptionLanguage, ModelDownloadState>()

    // Holds the authoritative per-segment Entry, keyed by segment id; segments holds only what is
    // displayed.
    val transcript = CaptionTranscript()
    // Callbacks run on the recorder's threads. Only the counters chunks and peakSinceLog are
    // written in place, which is why they are @Volatile. Everything else is posted to main.
    val recorder = CaptionRecorder(
        onMicError = { main.post { fail("麦克风被占用或不可用") } },
        onError = { detail -> main.post { fail("识别管线异常：$detail") } },
        onStarted = {
            main.post {
                // Posting muteCheck from inside this posted block queues it behind the current
                // main-thread work.
                status = Status.Listening
                message = ""
                main.post(muteCheck)
            }
        },
        onChunk = { level, bands ->
            chunks++
            if (level > peakSinceLog) peakSinceLog = level
            main.post {
                // The latest chunk level and its eight spectrum bands drive the live meter.
                amplitude = level
                spectrum = bands
            }
        },
        onSegment = { id, text, startMs, endMs, confirmed, event ->
            val now = SystemClock.elapsedRealtime()
            main.post { applySegmentUpdate(id, text, startMs, endMs, confirmed, event, now) }
        },
        onPcm = { pcm ->
            val callback = client.callback ?: error("字幕会话未启动")
            client.requireService().push(callback, pcm)
        },
    )

    var callCaptionEnabled by mutableStateOf(true)
    var callCaptionCardDismissed by mutableStateOf(prefs.getBoolean("call_caption_card_dismissed", false))
    var status by mutableStateOf(Status.Idle)
    /** Status line text: session error or the hold hint. */
    var message by mutableStateOf("")
    var amplitude by mutableStateOf(0f)
    // Starts as eight zero bands until the first chunk arrives.
    var spectrum by mutableStateOf(FloatArray(8))
    var micMuted by mutableStateOf(false)
    /** Another app has been reported as holding the microphone (AudioRecordingCallback). */
    var micTaken by mutableStateOf(false)

    val audioManager: AudioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Null when the platform flag is off; stopDiagnostics then has nothing to unregister.
    val recordingCallback: AudioManager.AudioRecordingCallback? =
        if (AndroidPlatform.audioRecordingCallback) CaptionRecordingCallback(this) else null
    val diagnostics = DiagnosticsLog(this)

    // Both lists are snapshot state read by the UI and changed only on the main thread.
    val speakers = mutableStateListOf<SpeakerUi>()
    val segments = mutableStateListOf<SegmentUi>()
    // Index 0 to 2 into FONT_SP and FONT_LABEL, with 1 as the default; cycleFont wraps it.
    var fontLevel by mutableStateOf(prefs.getInt("font", 1))
    val dark = mutableStateOf(prefs.getBoolean("dark", false))
    val timeline = mutableStateOf(prefs.getBoolean("timeline", true))
    /** Whether the speaker-embedding model is on disk. */
    var speakerModelReady by mutableStateOf(speakerModelFile() != null)
    var downloadState by mutableStateOf<ModelDownloadState>(ModelDownloadState.Idle)

    /** Absolute start time of the session; a segment's wall time is this plus its stream offset. */
    var sessionStartedAt by mutableStateOf(System.currentTimeMillis())
    /** elapsedRealtime of the last loud chunk. */
    @Volatile
    var lastLoudAt = android.os.SystemClock.elapsedRealtime()

    /** Written on the audio thread. */
    @Volatile
    var chunks: Long = 0
    @Volatile
    var peakSinceLog: Float = 0f
    @Volatile
    var sessionEpoch: Long = 0
    // elapsedRealtime of the last update that carried non-empty text.
    var lastTextAt: Long = 0
    var resumeOnForeground: Boolean = false
    // Cached MediaStore entry, so repeated saves overwrite one download instead of creating new
    // ones. It is cleared when a write fails.
    var savedUri: Uri? = null
    // The next ordinal for a positive speaker id. It starts at 1 and only grows.
    var nextOrdinal = 1
    /** segId → elapsedRealtime of its first non-empty partial (chunk-to-text latency). */
    val firstPartialAt = java.util.HashMap<Long, Long>()
    val muteCheck = MicMuteCheck(this)
    // Loaded once from KnownVoices at construction. ensureSpeaker applies these names and
    // forgetVoice removes from them.
    val knownNames = java.util.HashMap<Int, String>().apply {
        KnownVoices.list(app).forEach { put(it.id, it.name) }
    }
    // Fixed for the controller's lifetime, so every save in a session targets the same file name.
    var sessionName: String = newSessionName()

    /** Lines trimmed out of the live list, kept as text so an export still contains the
     *  full transcript. */
    val archived = StringBuilder()
    /** Location of the last successful write. */
    var savedWhere by mutableStateOf<String?>(null)
    // Debounced save runnable: each confirmed line removes and reposts it, so a burst of lines
    // produces one write 3 s after the last.
    internal val autoSave = CaptionControllerAction(this, 1)

    var refinementReady by mutableStateOf(true)
    var refinementDownload by mutableStateOf<ModelDownloadState>(ModelDownloadState.Idle)
    var streamingReady by mutableStateOf(true)
    var streamingDownload by mutableStateOf<ModelDownloadState>(ModelDownloadState.Idle)

    init {
        // Prunes old saved captions on the IO thread.
        if (prefs.getBoolean("keep_three_days", true)) {
            // keep_three_days defaults to true, so pruning runs unless the user turned it off.
            io.execute(CaptionControllerAction(this, 2))
        }
    }

    // now is the time the update arrived on the recorder thread, taken before the post, so the
    // latency log excludes main-thread queueing.
    fun applySegmentUpdate(
        id: Long,
        text: String,
        startMs: Long,
        endMs: Long,
        confirmed: Boolean,
        event: String?,
        now: Long,
    ) {
        val known = transcript.map[id]
        // A confirmed entry is final; later updates for the same id are ignored.
        if (known != null && known.confirmed) return
        // The first update for an id creates its Entry; later partials overwrite text, start,
        // event and confirmed in place.
        val entry = known ?: CaptionTranscript.Entry().also { transcript.map[id] = it }
        entry.text = text
        entry.startMs = startMs
        // An endMs of 0 or less keeps the previous end rather than clearing it.
        if (endMs > 0L) entry.endMs = endMs
        entry.event = event
        entry.confirmed = confirmed

        // A new row's wall time is the session start plus the segment offset. It gets the entry's
        // speaker only if one is already set.
        val seg = segments.firstOrNull { it.id == id } ?: run {
            val wallMs = sessionStartedAt + startMs
            SegmentUi(id, wallMs).also { created ->
                entry.speakerId?.let { speaker ->
                    ensureSpeaker(speaker)
                    created.speakerId = speaker
                    created.confident = entry.confident
                }
                // Keep the list ordered by wall time.
                var at = segments.size
                // Scans from the end because rows mostly arrive in order. For example, with walls
                // 1000, 3000 and 5000 and a new row at 4000, at moves from 3 to 2 and the row is
                // inserted before 5000.
                while (at > 0 && segments[at - 1].wallMs > wallMs) at--
                segments.add(at, created)
            }
        }
        if (text.isNotEmpty()) lastTextAt = now
        // put returns null only for the first non-empty text of an id, so the latency is logged
        // once per segment.
        if (text.isNotEmpty() && firstPartialAt.put(id, now) == null) {
            // Converts the wall-clock session start into the elapsedRealtime timebase. For
            // example, if the session began 10 s ago and elapsed is now 500000, start is 490000,
            // and text arriving at 495000 logs firstTextMs=5000.
            val sessionStartElapsed = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - sessionStartedAt)
            FileLogger.i("Caption", "seg=$id firstTextMs=" + (now - sessionStartElapsed))
        }

        // Text with at most one Latin letter or digit counts as empty; a final empty
        // segment shows its event label instead.
        val letters = entry.text.filter { it.isLetterOrDigit() }
        seg.text = when {
            // Text counts when it has more than one letter or digit, or any letter or digit above
            // U+2E80. So a single CJK character is kept, while "a" alone falls through to the
            // later cases.
            entry.text.isNotEmpty() && (letters.length > 1 || letters.any { it > '\u2E80' }) -> entry.text
            // Unrecognisable partials show nothing. Only a final segment can fall back to an event
            // label.
            !entry.confirmed -> ""
            entry.event.equals("BGM", ignoreCase = true) -> "（电视声）"
            entry.event.equals("Laughter", ignoreCase = true) -> "（笑）"
            // A final segment with no usable text and no matching event shows the not-heard label
            // only if it lasted at least 1 s. For example, a 600 ms segment gets "" and is then
            // removed.
            entry.endMs - entry.startMs >= 1000L -> "（机器没听清）"
            else -> ""
        }
        seg.event = event.orEmpty()
        seg.confirmed = confirmed
        // Duration is recorded only when the end is after the start, so a missing end keeps the
        // last known duration.
        if (endMs > startMs) seg.durationMs = endMs - startMs

        if (confirmed) {
            FileLogger.i("Caption", "seg=$id final len=${text.length} event=$event durMs=${endMs - startMs}")
            // A final row with no text is dropped from both the list and the map, so it never
            // reaches export.
            if (seg.text.isEmpty()) {
                segments.remove(seg)
                transcript.map.remove(id)
            } else {
                if (prefs.getBoolean("auto_save", true)) {
                    // Auto-save is on unless the pref is false. Reposting restarts the 3 s delay.
                    main.removeCallbacks(autoSave)
                    main.postDelayed(autoSave, 3000L)
                }
                // Vibrate when another speaker says one of the configured names.
                if (prefs.getBoolean("name_alert", false) && seg.speakerId != 999 && seg.speakerId != -1) {
                    val spoken = seg.text
                    // Names may be separated by spaces, ASCII or full-width commas, the
                    // enumeration comma, or semicolons. An empty pref yields no names and
                    // therefore no alert.
                    val names = (prefs.getString("name_alert_names", "") ?: "")
                        .split(' ', ',', '，', '、', ';', '；')
                        .map { it.trim() }
                        .filter { it.isNotEmpty() }
                    if (names.any { spoken.contains(it, ignoreCase = true) }) {
                        FileLogger.i("Caption", "name heard seg=${seg.id}")
                        // VibratorManager is used when the platform flag allows it, otherwise the
                        // older VIBRATOR_SERVICE.
                        val vibrator = if (AndroidPlatform.vibratorManager) {
                            (app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
                        } else {
                            app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        }
                        runCatching {
                            // The timings alternate off and on: three 400 ms pulses with 200 ms
                            // gaps. A repeat index of -1 plays them once, and runCatching drops
                            // any vibrator error.
                            vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0L, 400L, 200L, 400L, 200L, 400L), -1))
                        }
                    }
                }
            }
        }
        // Runs after every update so the live list never stays above its cap.
        trimHistory()
    }

    // Adds a typed reply as an already-final line from the reply speaker (-1).
    fun addReply(text: String) {
        val clean = text.trim()
        if (clean.isEmpty()) return
        ensureSpeaker(-1)
        val segId = -System.currentTimeMillis() // 负数 id 永不和语音段撞车
        // showAll makes the typed text appear at once rather than through the tick typewriter.
        val seg = SegmentUi(segId, System.currentTimeMillis()).apply {
            this.text = clean
            confirmed = true
            speakerId = -1
            reveal.showAll()
        }
        // Appended at the end because its wall time is now.
        segments += seg
        trimHistory()
    }

    // Returns the id of the first ready model, in preference order, or throws with a user-facing
    // message when none is on disk.
    fun captionMode(language: CaptionLanguage): String = when (language) {
        CaptionLanguage.CHINESE -> {
            // For Chinese, the keyboard's selected model is tried third. A failing lookup becomes
            // null and listOfNotNull drops it.
            val manager = AsrModelManager(app)
            "paraformer-sensevoice".takeIf { ready(it) }
                ?: "sensevoice-multilingual-int8".takeIf { ready(it) }
                ?: listOfNotNull(
                    runCatching { manager.getSelectedModelId(InputLanguage.CHINESE) }.getOrNull(),
                    "paraformer-zh-en-int8",
                ).firstOrNull { ready(it) }
                ?: reportMissing("还没有中文语音模型，请在 设置 → 语音转文本 里下载")
        }
        CaptionLanguage.JAPANESE ->
            listOf("zipformer-ja-reazonspeech-int8", "zipformer-ja-reazonspeech-fp32")
                .firstOrNull { ready(it) }
                ?: reportMissing("日语字幕要先下载日语语音模型（153 MB）")
        CaptionLanguage.ENGLISH ->
            "sensevoice-multilingual-int8".takeIf { ready(it) }
                ?: reportMissing("英语字幕要先下载 SenseVoice（228 MB）")
    }

    /** Reveals one more character of every line still being revealed (the float's typewriter clock). */
    fun tick() {
        // born records when each character first appeared. Each call adds at most one character
        // per row, so the reveal speed equals the rate of tick calls.
        val now = System.currentTimeMillis()
        for (seg in segments) {
            val reveal = seg.reveal
            val shown = reveal.revealed.intValue
            if (shown < reveal.text.length) {
                reveal.born[shown] = now
                reveal.revealed.intValue = shown + 1
            }
        }
    }

    fun cycleFont() {
        // Cycles 0→1→2→0 and persists the new level.
        fontLevel = (fontLevel + 1) % 3
        prefs.edit().putInt("font", fontLevel).apply()
    }

    fun downloadLanguage(language: CaptionLanguage) {
        // Returns at once when the language already has a model on disk.
        val (modelId, _) = missingModel(language) ?: return
        // A second tap while a download is running is ignored.
        if ((languageDownloads[language] ?: ModelDownloadState.Idle) is ModelDownloadState.Downloading) return
        // Set before launching so a tap landing before the coroutine starts is also rejected.
        languageDownloads[language] = ModelDownloadState.Downloading(0L, -1L, 0f)
        scope.launch {
            // Failures are swallowed and the state returns to Idle either way. Whether the model
            // arrived shows through missingModel and ready.
            runCatching {
                // Progress callbacks write the state map from the IO dispatcher.
                AsrModelManager(app).download(modelId) { state -> languageDownloads[language] = state }
            }
            languageDownloads[language] = ModelDownloadState.Idle
        }
    }

    /** Reply side and non-positive ids get ordinal 0; others are numbered in order of appearance. */
    fun ensureSpeaker(id: Int): SpeakerUi = speakers.firstOrNull { it.id == id } ?: run {
        // For example, ids 3, 7, 3 and -1 get ordinals 1, 2, 1 (reused) and 0.
        val ordinal = if (id <= 0) 0 else nextOrdinal++
        SpeakerUi(id, ordinal).also { speaker ->
            knownNames[id]?.let { speaker.name = it; speaker.named = true }
            speakers += speaker
        }
    }

    // Ends the session for good: the scope is cancelled, so later downloadLanguage calls launch
    // nothing.
    fun exit() {
        // A pending debounced save is replaced by an immediate write.
        if (prefs.getBoolean("auto_save", true)) {
            main.removeCallbacks(autoSave)
            writeTranscript()
        }
        sessionEpoch++
        recorder.stop()
        stopDiagnostics()
        main.removeCallbacks(muteCheck)
        status = Status.Idle
        io.execute(CaptionControllerAction(this, 0))
        scope.cancel()
    }

    // Ignored when Idle, so errors posted after exit do not reopen the session as Error.
    fun fail(msg: String) {
        if (status == Status.Idle) {
            return
        }
        recorder.stop()
        stopDiagnostics()
        io.execute(CaptionControllerAction(this, 6))
        status = Status.Error
        message = msg
        main.removeCallbacks(muteCheck)
        FileLogger.w("Caption", "session failed: $msg")
    }

    /** Stops the mic while keyboard dictation is running. */
    fun hold() {
        // Starting, Preparing, Listening, Error and Held all proceed; only Idle and Paused are
        // left untouched.
        if (status == Status.Idle || status == Status.Paused) {
            return
        }
        sessionEpoch++
        recorder.stop()
        stopDiagnostics()
        main.removeCallbacks(muteCheck)
        // pause, when called from Held, turns this into Paused without stopping the recorder
        // again.
        status = Status.Held
        message = "键盘语音在用，说完字幕自动继续"
        FileLogger.i("Caption", "held for dictation")
    }

    // Produces "name  HH:mm:ss  text" using the device locale and time zone. A speaker without a
    // row, or without a name, gets the generic label.
    fun lineOf(seg: SegmentUi): String? {
        if (seg.text.isEmpty()) return null
        // A line from a hushed speaker is gone from the record too, not just from the screen.
        if (speakers.any { it.id == seg.speakerId && it.ignored }) return null
        val name = speakers.firstOrNull { it.id == seg.speakerId }?.name ?: "说话的人"
        return "$name  ${SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(seg.wallMs))}  ${seg.text}"
    }

    /** Which model a language needs and how big it is — null means already on disk. */
    fun missingModel(language: CaptionLanguage): Pair<String, String>? = when (language) {
        // Checks only these three fixed ids; the keyboard's selected model that captionMode also
        // accepts is not considered here.
        CaptionLanguage.CHINESE ->
            if (ready("paraformer-sensevoice") || ready("sensevoice-multilingual-int8") || ready("paraformer-zh-en-int8")) null
            else "paraformer-zh-en-int8" to "226 MB"
        CaptionLanguage.JAPANESE ->
            if (ready("zipformer-ja-reazonspeech-int8") || ready("zipformer-ja-reazonspeech-fp32")) null
            else "zipformer-ja-reazonspeech-int8" to "153 MB"
        CaptionLanguage.ENGLISH ->
            if (ready("sensevoice-multilingual-int8")) null
            else "sensevoice-multilingual-int8" to "228 MB"
    }

    /** The phone holder said these lines were their own: the speaker's lines are hidden from then on. */
    fun dismiss(speaker: SpeakerUi) {
        // Because lineOf skips ignored speakers, their lines also disappear from archiving, copy,
        // share and saved files.
        speaker.ignored = true
    }

    /** [speaker] named [name]; with [remember] its voice is kept among the known voices, to be known next time. */
    fun nameSpeaker(speaker: SpeakerUi, name: String, remember: Boolean) {
        // The name shows at once; the heavier work runs on the io thread.
        speaker.name = name
        speaker.named = true
        io.execute(SpeakerNameTask(this, speaker.id, remember, name))
    }

    /** The known voice [speaker] is forgotten: its name goes, and its voice is no longer known. */
    fun forgetVoice(speaker: SpeakerUi) {
        // Only the known-name entry and the named flag are cleared; speaker.name itself is left as
        // is.
        knownNames.remove(speaker.id)
        speaker.named = false
        io.execute(SpeakerCommandTask(this, speaker.id, 0))
    }

    // From Held the recorder is already stopped, so only the state changes. From Listening or
    // Starting it is stopped here. Any other status is ignored.
    fun pause() {
        if (status == Status.Held) {
            io.execute(CaptionControllerAction(this, 3))
            status = Status.Paused
            message = ""
            return
        }
        if (status != Status.Listening && status != Status.Starting) {
            return
        }
        sessionEpoch++
        recorder.stop()
        stopDiagnostics()
        io.execute(CaptionControllerAction(this, 4))
        status = Status.Paused
        message = ""
        main.removeCallbacks(muteCheck)
    }

    /** Reads a saved caption's text from either storage backend (file path or content URI). */
    internal fun readSaved(caption: SavedCaption): String = runCatching {
        // A file path is read first. Without one, the content URI is used, and a null URI or
        // stream throws and yields "".
        caption.file?.readText(Charsets.UTF_8)
            ?: checkNotNull(app.contentResolver.openInputStream(checkNotNull(caption.uri)))
                .use { it.readBytes().decodeToString() }
    }.getOrDefault("")

    // Builds a fresh AsrModelManager per call; any exception counts as not ready.
    fun ready(id: String): Boolean =
        runCatching { AsrModelManager(app).selection(id, null).ready }.getOrDefault(false)

    /** Saved captions, newest first; empty if listing fails. */
    internal fun savedCaptions(): List<SavedCaption> = runCatching {
        // Without MediaStore Downloads, the app-specific Downloads folder is listed, and a missing
        // folder gives an empty list.
        if (!AndroidPlatform.mediaStoreDownloads) {
            val downloads = checkNotNull(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
            (File(downloads, "CyIME字幕").listFiles() ?: emptyArray())
                .sortedByDescending { it.lastModified() }
                .map { SavedCaption(it.name, it.lastModified(), it.length(), null, it) }
        } else {
            val list = ArrayList<SavedCaption>()
            app.contentResolver.query(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                arrayOf("_id", "_display_name", "date_modified", "_size"),
                "relative_path = ?",
                arrayOf(Environment.DIRECTORY_DOWNLOADS + "/CyIME字幕/"),
                "date_modified DESC",
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 0 is _id, which becomes the content URI of the row.
                    val uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                    // date_modified is in seconds; multiplying by 1000 matches the milliseconds of
                    // File.lastModified.
                    list.add(SavedCaption(cursor.getString(1), 1000L * cursor.getLong(2), cursor.getLong(3), uri, null))
                }
            }
            list
        }
    }.onFailure { FileLogger.e("Caption", "list saved captions failed", it) }.getOrDefault(emptyList())

    // Counts as present only as a regular file with non-zero length, so an empty or partial
    // placeholder reads as missing.
    fun speakerModelFile(): File? =
        File(File(File(app.filesDir, "models"), "speaker-campplus-zh"), "3dspeaker_speech_campplus_sv_zh-cn_16k-common.onnx")
            .takeIf { it.isFile && it.length() > 0 }

    fun start() {
        // Reentrancy gate.
        if (status == Status.Starting || status == Status.Listening) return
        // Starting blocks a second start until the session leaves Starting and Listening.
        status = Status.Starting
        message = "正在加载语音模型…"
        micMuted = false
        lastLoudAt = android.os.SystemClock.elapsedRealtime()
        // The new epoch goes to the session task together with the controller.
        sessionEpoch++
        io.execute(StartSession(this, sessionEpoch))
    }

    fun stopDiagnostics() {
        // Stops the periodic diagnostics runnable. Unregister errors are ignored, so calling this
        // when nothing was registered is harmless.
        main.removeCallbacks(diagnostics)
        recordingCallback?.let { cb ->
            runCatching { audioManager.unregisterAudioRecordingCallback(cb) }
        }
        micTaken = false
    }

    /** The records dialog's copy-all: the whole transcript to the clipboard. */
    fun copyAll(context: Context) {
        // Both calls build the same helper; they differ only in which argument slot takes the
        // context, with an empty lambda in the other.
        CaptionScreenKtExternalSyntheticLambda11(this, context) {}()
    }

    /** The records dialog's share: the whole transcript through the system chooser. */
    fun shareTranscript(context: Context) {
        CaptionScreenKtExternalSyntheticLambda11(this, {}, context)()
    }

    /** Full text in export order: archived lines, then what is still on screen. */
    fun transcriptText(): String =
        archived.toString() + segments.mapNotNull { lineOf(it)?.plus("\n") }.joinToString("")

    /** Moves the oldest visible lines into the archive once the live list exceeds its budget. */
    fun trimHistory() {
        // The cap is 400 rows; with 401 rows the oldest one is moved out. Its line is fixed at
        // that moment, so later renames do not change archived text. Empty or ignored lines are
        // dropped, not archived.
        while (segments.size > 400) {
            val old = segments.removeAt(0)
            transcript.map.remove(old.id)
            lineOf(old)?.let { archived.append(it).append('\n') }
        }
    }

    /** Writes the transcript, retrying once with a fresh URI; returns the user-facing location or null. */
    fun writeTranscript(): String? {
        // Returns the location shown to the user: the Downloads-relative path for MediaStore, or
        // the absolute file path otherwise.
        fun write(bytes: ByteArray): String = if (AndroidPlatform.mediaStoreDownloads) {
            // The first save inserts a Downloads row under the session name; later saves reuse the
            // cached URI.
            val uri = savedUri ?: checkNotNull(
                app.contentResolver.insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    ContentValues().apply {
                        put("_display_name", sessionName)
                        put("mime_type", "text/plain")
                        put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/CyIME字幕")
                    },
                )
            ).also { savedUri = it }
            // Mode "wt" truncates, so a shorter transcript fully replaces the old content.
            checkNotNull(app.contentResolver.openOutputStream(uri, "wt")).use { it.write(bytes) }
            "下载/CyIME字幕/$sessionName"
        } else {
            val dir = File(
                checkNotNull(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)),
                "CyIME字幕",
            ).apply { mkdirs() }
            // Overwrites the same session file on every save.
            File(dir, sessionName).writeBytes(bytes)
            File(dir, sessionName).absolutePath
        }

        val text = transcriptText()
        // An empty transcript writes nothing and leaves savedWhere unchanged.
        if (text.isEmpty()) return null
        val bytes = text.toByteArray(Charsets.UTF_8)
        // A failed write clears the cached URI and tries once more.
        val saved = runCatching { write(bytes) }.recoverCatching {
            savedUri = null
            write(bytes)
        }.onFailure { FileLogger.e("Caption", "save transcript failed", it) }.getOrNull()
        // savedWhere only ever moves forward to a successful location; a failed save keeps the
        // previous one.
        if (saved != null) savedWhere = saved
        return saved
    }

    /** Session state: Starting until the model is asked for, Preparing while it loads. */
    enum class Status { Idle, Starting, Preparing, Listening, Paused, Held, Error }

    companion object {
        /**
         * Text sizes in sp indexed by fontLevel, parallel to FONT_LABEL.
         */
        @JvmField
        val FONT_SP = intArrayOf(24, 32, 44)

        @JvmField
        val FONT_LABEL = arrayOf("大", "特大", "巨大")

        /**
         * Eight colour constants packed as 32-bit ARGB in Long values.
         */
        @JvmField
        val COLORS = longArrayOf(
            0xFFE69F00L, 0xFF56B4E9L, 0xFF009E73L, 0xFF0072B2L,
            0xFFD55E00L, 0xFFCC79A7L, 0xFFF0E442L, 0xFF999999L,
        )

        @JvmField
        val PRESET_NAMES = listOf("这是我", "儿子", "女儿", "老伴", "孙子", "孙女", "医生", "邻居")

        /**
         * Pairs of a group title and its phrases, kept in display order.
         */
        @JvmField
        val PHRASE_GROUPS = listOf(
            "回答" to listOf(
                "好的", "是", "不是", "对", "不对", "可以", "不要", "知道了", "谢谢", "没关系",
                "等一下", "我再想想",
            ),
            "听不清" to listOf(
                "请再说一遍", "说慢一点", "大声一点", "写下来给我看", "我听不见，请看手机",
                "请对着手机说", "我没听懂",
            ),
            "生活" to listOf(
                "我饿了，想吃饭", "我渴了，想喝水", "我想睡觉", "我要上厕所", "我冷", "我热",
                "我累了，想歇一会儿", "我想出去走走", "帮我开灯", "帮我关电视", "我想洗澡", "我想换衣服",
            ),
            "家人" to listOf(
                "我想见儿子", "我想见女儿", "我想见孙子", "我想见孙女", "我想孩子们了",
                "帮我给家里打个电话", "孩子什么时候来？", "你们吃饭了吗？", "路上小心",
            ),
            "身体" to listOf(
                "我不舒服", "我头疼", "我头晕", "胸口难受", "喘不上气", "我摔倒了", "我肚子疼",
                "该吃药了吗？", "帮我量一下血压",
            ),
        )

        /**
         * Uses local time at seconds resolution, with the .txt extension used by MediaStore and
         * file saves.
         */
        @JvmStatic
        fun newSessionName(): String =
            "字幕_" + SimpleDateFormat("yyyy-MM-dd_HHmmss", Locale.getDefault()).format(Date()) + ".txt"
    }
}
